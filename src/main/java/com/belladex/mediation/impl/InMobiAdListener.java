/*
 * Forwards InMobi interstitial callbacks to the adapter, mapping each InMobiInterstitial back to
 * its AdUnit with InMobiAdapter.findAd. Load outcomes are also written to the adapter's loadStatus
 * by zone id, a completed reward action is passed on only for rewarded zones, and leaving the
 * application is reported as a click.
 */
package com.belladex.mediation.impl;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

final class InMobiAdListener implements InMobiInterstitial.InterstitialAdListener {

    private InMobiAdapter adapter;

    InMobiAdListener(InMobiAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdDismissed(InMobiInterstitial ad) {
        adapter.notifyClosed(InMobiAdapter.findAd(adapter, ad));
    }

    @Override
    public final void onAdDisplayed(InMobiInterstitial ad) {
        adapter.notifyDisplayed(InMobiAdapter.findAd(adapter, ad));
    }

    @Override
    public final void onAdInteraction(InMobiInterstitial ad, Map params) {
    }

    @Override
    public final void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
        adapter.onLoadFailed(InMobiAdapter.findAd(adapter, ad), status.getMessage());
        // findAd returns null for an interstitial not in the adapter's map, and then getZone
        // throws NullPointerException.
        adapter.loadStatus.put(InMobiAdapter.findAd(adapter, ad).getZone().getId(), false);
    }

    @Override
    public final void onAdLoadSucceeded(InMobiInterstitial ad) {
        adapter.notifyLoaded(InMobiAdapter.findAd(adapter, ad));
        adapter.loadStatus.put(InMobiAdapter.findAd(adapter, ad).getZone().getId(), true);
    }

    @Override
    public final void onAdRewardActionCompleted(InMobiInterstitial ad, Map rewards) {
        // Non-rewarded zones ignore reward callbacks.
        if (InMobiAdapter.findAd(adapter, ad).getZone().isRewarded()) {
            adapter.notifyRewardGranted();
        }
    }

    @Override
    public final void onUserLeftApplication(InMobiInterstitial ad) {
        adapter.notifyClicked(InMobiAdapter.findAd(adapter, ad));
    }

}
