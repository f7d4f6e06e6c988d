package com.belladex.mediation.impl;

import android_support.AdClickListener;
import android_support.LoadedAd;

import com.belladex.model.AdUnit;

/**
 * Forwards clicks on the interstitial dialog for the ad unit given at construction.
 */
final class InterstitialClickListener implements AdClickListener {

    private RewardedAdapter adapter;
    private final AdUnit ad;

    InterstitialClickListener(RewardedAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void adClicked(LoadedAd ignored) {
        adapter.notifyClicked(ad);
    }

}
