// Stand-in for the rewarded-video SDK's load listener: plain.
package android_support;

public interface AdLoadListener {

    void adReceived(LoadedAd ad);

    void failedToReceiveAd(int error);
}
