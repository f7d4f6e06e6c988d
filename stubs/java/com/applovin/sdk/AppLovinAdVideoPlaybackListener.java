// Stand-in for AppLovin's playback listener: plain.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {

    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double completionFraction, boolean fullyWatched);
}
