/*
 * Adapts the AdColony SDK to the mediation base. loadAds configures the SDK once with the app id
 * and every unit's placement id, and startLoad requests an interstitial whose listener fills the
 * primary or backup slot. isReady and showAd then look up a live fill for a unit. isReady needs
 * both a filled loadStatus for the unit's zone and an unexpired fill whose zone id matches the
 * unit's placement id.
 */
package com.belladex.mediation.impl;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.belladex.core.NetworkConfig;
import com.belladex.model.AdUnit;
import com.belladex.sdk.BellaDexRewardedDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds two fills: a request is answered into the primary slot while that holds no unexpired
 * interstitial, else into the backup slot. Placement ids are AdColony zone ids.
 */
public final class AdColonyAdapter extends AdNetworkAdapter {

    AdColonyInterstitial primaryInterstitial;
    AdColonyInterstitial backupInterstitial;
    /**
     * Whether the last request of a zone filled, keyed by zone id.
     */
    Map loadStatus = new HashMap();

    public AdColonyAdapter(NetworkConfig config, AdManager manager, BellaDexRewardedDelegate delegate, String... args) {
        super(config, manager, delegate, args);
    }

    /**
     * Maps a fill back to its unit by comparing each unit's placement id with the fill's zone id.
     * The first match in getAds order wins, and null comes back when no unit of this network uses
     * that zone.
     */
    AdUnit getAdFor(AdColonyInterstitial ad) {
        for (AdUnit unit : getAds()) {
            if (unit.getPlacementId().equals(ad.getZoneID())) {
                return unit;
            }
        }
        return null;
    }

    private AdColonyInterstitial getInterstitial(AdUnit ad) {
        // The primary slot is checked before the backup, and empty or expired fills are skipped,
        // so a unit with live fills in both slots gets the primary one.
        for (AdColonyInterstitial fill : new AdColonyInterstitial[] {primaryInterstitial, backupInterstitial}) {
            if (fill != null && !fill.isExpired() && fill.getZoneID().equals(ad.getPlacementId())) {
                return fill;
            }
        }
        return null;
    }

    @Override
    public final String resolveId(NetworkConfig config) {
        // getArgs falls back to this when the adapter was built with no arguments, so the account
        // id becomes the app id passed to AdColony.configure.
        return config.getAccountId();
    }

    @Override
    public final void loadAds(Activity context) {
        // Every unit's placement id is collected in getAds order, so configure receives them all
        // in one call.
        String[] zoneIds = new String[getAds().size()];
        for (int i = 0; i < zoneIds.length; i++) {
            zoneIds[i] = getAds().get(i).getPlacementId();
        }
        AdColony.configure(context, getArgs()[0], zoneIds);
    }

    @Override
    public final void startLoad(AdUnit ad) {
        // An empty or expired primary slot takes the next request; only while the primary holds a
        // live fill does a request go to the backup listener. Each listener gets the full unit
        // list.
        if (primaryInterstitial == null || primaryInterstitial.isExpired()) {
            AdColony.requestInterstitial(ad.getPlacementId(), new AdColonyPrimaryListener(this, getAds()));
        } else {
            AdColony.requestInterstitial(ad.getPlacementId(), new AdColonyBackupListener(this, getAds()));
        }
    }

    @Override
    public final void showAd(AdUnit ad) {
        getInterstitial(ad).show();
    }

    @Override
    public final boolean isReady(AdUnit ad) {
        // Both checks are needed: a zone whose last request filled can still have only expired
        // fills, and getInterstitial returns null then.
        return Boolean.TRUE.equals(loadStatus.get(ad.getZone().getId())) && getInterstitial(ad) != null;
    }

    @Override
    protected final Class getSdkClass() {
        return AdColony.class;
    }

    @Override
    public final int getPriority() {
        // 2 ranks these units ahead of any adapter with a higher number, such as RevMob's 3.
        return 2;
    }
}
