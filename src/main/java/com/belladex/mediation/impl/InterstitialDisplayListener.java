/*
 * Reports display and hide of an AppLovin interstitial dialog as displayed and closed for the
 * AdUnit bound at construction. RewardedAdapter.showAd attaches a new one to each dialog it
 * creates.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAd;

import com.belladex.model.AdUnit;

final class InterstitialDisplayListener implements AppLovinAdDisplayListener {

    private RewardedAdapter adapter;
    private final AdUnit ad;

    InterstitialDisplayListener(RewardedAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void adDisplayed(AppLovinAd ignored) {
        adapter.notifyDisplayed(ad);
    }

    @Override
    public final void adHidden(AppLovinAd ignored) {
        adapter.notifyClosed(ad);
    }
}
