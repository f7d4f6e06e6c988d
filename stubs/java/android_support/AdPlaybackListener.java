// Stand-in for the rewarded-video SDK's playback listener: plain.
package android_support;

public interface AdPlaybackListener {

    void videoPlaybackBegan(LoadedAd ad);

    void videoPlaybackEnded(LoadedAd ad, double completionFraction, boolean fullyWatched);
}
