/*
 * Turns AdColony interstitial callbacks for the adapter's primary slot into adapter notifications.
 * A fill or no-fill is tied to an AdUnit whose placement id equals the reported zone id, and the
 * result is recorded in the adapter's loadStatus keyed by that unit's zone id. Open and close
 * events are resolved through the adapter's getAdFor rather than zoneAds.
 */
package com.belladex.mediation.impl;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.belladex.model.AdUnit;

import java.util.Collection;

final class AdColonyPrimaryListener extends AdColonyInterstitialListener {

    private final Collection<AdUnit> zoneAds;
    private AdColonyAdapter adapter;

    AdColonyPrimaryListener(AdColonyAdapter adapter, Collection<AdUnit> zoneAds) {
        this.zoneAds = zoneAds;
        this.adapter = adapter;
    }

    @Override
    public final void onClosed(AdColonyInterstitial ad) {
        adapter.notifyClosed(adapter.getAdFor(ad));
    }

    @Override
    public final void onOpened(AdColonyInterstitial ad) {
        adapter.notifyDisplayed(adapter.getAdFor(ad));
    }

    @Override
    public final void onRequestFilled(AdColonyInterstitial ad) {
        // Assigned before matching, so an expired or unmatched fill still replaces the previous
        // primary interstitial.
        adapter.primaryInterstitial = ad;
        AdUnit matching = null;
        // No break: with duplicate placement ids the last matching unit is the one notified.
        for (AdUnit zoneAd : zoneAds) {
            if (ad.getZoneID().equals(zoneAd.getPlacementId())) {
                matching = zoneAd;
            }
        }
        // An expired fill counts as not loaded; a fill that matches no unit is ignored.
        if (!ad.isExpired() && matching != null) {
            adapter.notifyLoaded(matching);
            adapter.loadStatus.put(matching.getZone().getId(), true);
        } else if (matching != null) {
            adapter.notifyNotLoaded(matching);
            adapter.loadStatus.put(matching.getZone().getId(), false);
        }
    }

    @Override
    public final void onRequestNotFilled(AdColonyZone zone) {
        // A no-fill leaves primaryInterstitial untouched and only reports the unit, if any, as not
        // loaded.
        AdUnit matching = null;
        for (AdUnit zoneAd : zoneAds) {
            if (zone.getZoneID().equals(zoneAd.getPlacementId())) {
                matching = zoneAd;
            }
        }
        if (matching != null) {
            adapter.notifyNotLoaded(matching);
            adapter.loadStatus.put(matching.getZone().getId(), false);
        }
    }
}
