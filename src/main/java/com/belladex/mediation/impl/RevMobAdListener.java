/*
 * Per-unit RevMob listener that relays click, dismiss and display to the adapter for its bound
 * unit and keeps the adapter's loadedStatus and loadingStatus maps, keyed by zone id, in step with
 * load results. Rewarded-video load results reuse the plain ad handlers, so both paths update the
 * maps identically. Session start loads every unit of the adapter; EULA and session-failure events
 * are ignored.
 */
package com.belladex.mediation.impl;

import com.belladex.model.AdUnit;
import com.revmob.RevMobAdsListener;

/**
 * Listens for load event, click and close from RevMob.
 */
final class RevMobAdListener extends RevMobAdsListener {

    private RevMobAdapter adapter;
    private final AdUnit ad;

    RevMobAdListener(RevMobAdapter adapter, AdUnit ad) {
        this.adapter = adapter;
        this.ad = ad;
    }

    @Override
    public final void onRevMobAdClicked() {
        adapter.notifyClicked(ad);
    }

    @Override
    public final void onRevMobAdDismissed() {
        adapter.notifyClosed(ad);
    }

    @Override
    public final void onRevMobAdDisplayed() {
        // notify ad shown
        adapter.notifyDisplayed(ad);
    }

    @Override
    public final void onRevMobAdNotReceived(String message) {
        adapter.onLoadFailed(ad, message);
        // A failure marks the zone neither loaded nor loading, after the adapter has been told.
        adapter.loadedStatus.put(ad.getZone().getId(), false);
        adapter.loadingStatus.put(ad.getZone().getId(), false);
    }

    @Override
    public final void onRevMobAdReceived() {
        // Both maps are updated before notifyLoaded, so code reacting to the notification already
        // sees the zone as loaded and idle.
        adapter.loadedStatus.put(ad.getZone().getId(), true);
        adapter.loadingStatus.put(ad.getZone().getId(), false);
        adapter.notifyLoaded(ad);
    }

    @Override
    public final void onRevMobSessionIsStarted() {
        // Loads every unit of the adapter, not only the one bound to this listener.
        for (AdUnit ad : adapter.getAds()) {
            ad.load();
        }
    }

    @Override
    public final void onRevMobEulaIsShown() {}

    @Override
    public final void onRevMobEulaWasAcceptedAndDismissed() {}

    @Override
    public final void onRevMobEulaWasRejected() {}

    // Rewarded video-specific:

    @Override
    public final void onRevMobRewardedVideoCompleted() {
        // video completed
        adapter.notifyRewardGranted();
    }

    @Override
    public final void onRevMobRewardedVideoLoaded() {
        // video loaded
        onRevMobAdReceived();
    }

    @Override
    public final void onRevMobRewardedVideoNotCompletelyLoaded() {
        // video didn't load
        onRevMobAdNotReceived("Rewarded video didn't load");
    }

    @Override
    public final void onRevMobRewardedVideoStarted() {
        // video showing
        adapter.notifyDisplayed(ad);
    }

    @Override
    public final void onRevMobSessionNotStarted(String message) {}

}
