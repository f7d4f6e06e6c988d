// Stand-in for the rewarded-video SDK's click listener: plain.
package android_support;

public interface AdClickListener {

    void adClicked(LoadedAd ad);
}
