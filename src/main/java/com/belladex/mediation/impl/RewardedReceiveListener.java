/*
 * Handles video preload results started by RewardedAdapter.playAd. Either outcome resets the
 * adapter's rewardGranted flag, then notifies every rewarded unit as loaded or failed with the SDK
 * error code, since one video fill serves all rewarded units.
 */
package com.belladex.mediation.impl;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAd;

import com.belladex.model.AdUnit;

final class RewardedReceiveListener implements AppLovinAdLoadListener {

    private RewardedAdapter adapter;

    RewardedReceiveListener(RewardedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void adReceived(AppLovinAd ignored) {
        adapter.rewardGranted = false;
        for (AdUnit zoneAd : adapter.getAds()) {
            if (zoneAd.getZone().isRewarded()) {
                adapter.notifyLoaded(zoneAd);
            }
        }
    }

    @Override
    public final void failedToReceiveAd(int error) {
        adapter.rewardGranted = false;
        for (AdUnit zoneAd : adapter.getAds()) {
            if (zoneAd.getZone().isRewarded()) {
                adapter.onLoadFailed(zoneAd, error);
            }
        }
    }
}
