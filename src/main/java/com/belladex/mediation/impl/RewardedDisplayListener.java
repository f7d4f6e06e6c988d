/*
 * Reports the start of a rewarded video as displayed for its bound AdUnit. Hiding is not
 * forwarded, so rewarded plays send no close notification through this listener.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAd;

import com.belladex.model.AdUnit;

final class RewardedDisplayListener implements AppLovinAdDisplayListener {

    private RewardedAdapter adapter;
    private final AdUnit ad;

    RewardedDisplayListener(RewardedAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void adDisplayed(AppLovinAd ignored) {
        adapter.notifyDisplayed(ad);
    }

    @Override
    public final void adHidden(AppLovinAd ignored) {
        // rewarded doesn't track close
    }

}
