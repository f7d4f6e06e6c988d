package com.belladex.mediation.impl;

import android_support.AdDisplayListener;
import android_support.LoadedAd;

import com.belladex.model.AdUnit;

/**
 * Reports when a rewarded video is displayed. Hiding is not reported as a close, so rewarded zones
 * get no notifyClosed from here.
 */
final class RewardedDisplayListener implements AdDisplayListener {

    private RewardedAdapter adapter;
    private final AdUnit ad;

    RewardedDisplayListener(RewardedAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void adDisplayed(LoadedAd ignored) {
        adapter.notifyDisplayed(ad);
    }

    @Override
    public final void adHidden(LoadedAd ignored) {
        // rewarded doesn't track close
    }

}
