package com.belladex.mediation.impl;

import android_support.AdPlaybackListener;
import android_support.LoadedAd;

/**
 * Playback events are received and ignored. The adapter argument is not kept.
 */
final class VideoPlaybackListener implements AdPlaybackListener {

    VideoPlaybackListener(RewardedAdapter adapter) {
        // adapter is not used
    }

    @Override
    public final void videoPlaybackBegan(LoadedAd ad) {
        // does nothing
    }

    @Override
    public final void videoPlaybackEnded(LoadedAd ad, double completionFraction, boolean fullyWatched) {
        // does nothing
    }

}
