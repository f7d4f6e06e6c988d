/*
 * Playback listener handed to the incentivized interstitial by RewardedAdapter.showVideo; it keeps
 * no state, so playback start, end, completion fraction and the fully-watched flag change nothing.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinAd;

final class VideoPlaybackListener implements AppLovinAdVideoPlaybackListener {

    VideoPlaybackListener(RewardedAdapter adapter) {
        // adapter is not used
    }

    @Override
    public final void videoPlaybackBegan(AppLovinAd ad) {
        // does nothing
    }

    @Override
    public final void videoPlaybackEnded(AppLovinAd ad, double completionFraction, boolean fullyWatched) {
        // does nothing
    }

}
