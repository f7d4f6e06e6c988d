/*
 * Reports a click on an AppLovin interstitial dialog as a click on the AdUnit bound at
 * construction, ignoring the AppLovinAd passed in; RewardedAdapter.showAd creates one per dialog.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAd;

import com.belladex.model.AdUnit;

final class InterstitialClickListener implements AppLovinAdClickListener {

    private RewardedAdapter adapter;
    private final AdUnit ad;

    InterstitialClickListener(RewardedAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void adClicked(AppLovinAd ignored) {
        adapter.notifyClicked(ad);
    }

}
