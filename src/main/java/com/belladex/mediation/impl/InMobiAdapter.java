/*
 * Adapter for InMobi interstitials. loadAds initializes the SDK with the first constructor
 * argument and creates one InMobiInterstitial per AdUnit, stored by zone id with loadStatus false.
 * startLoad, showAd and isReady look that interstitial up by the unit's zone id, so loadAds must
 * run first. Each interstitial gets its own InMobiAdListener, which maps callbacks back to units
 * through findAd. The activity lifecycle hooks do nothing for this network.
 */
package com.belladex.mediation.impl;

import android.app.Activity;

import com.belladex.core.BellaDexCore;
import com.belladex.core.NetworkConfig;
import com.belladex.model.AdUnit;
import com.belladex.sdk.BellaDexRewardedDelegate;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class InMobiAdapter extends AdNetworkAdapter {

    /**
     * Zone id to InMobiInterstitial; two units with the same zone id keep only the later
     * interstitial.
     */
    Map interstitialsByZoneId = new HashMap();
    /**
     * Zone id to Boolean load result, written here and by InMobiAdListener.
     */
    Map loadStatus = new HashMap();

    public InMobiAdapter(NetworkConfig config, AdManager manager, BellaDexRewardedDelegate delegate, String... args) {
        super(config, manager, delegate, args);
    }

    /**
     * Reverse lookup by a linear scan of the map. Returns null when no stored interstitial equals
     * interstitial.
     */
    static AdUnit findAd(InMobiAdapter adapter, InMobiInterstitial interstitial) {
        for (Map.Entry entry : (Set<Map.Entry>) adapter.interstitialsByZoneId.entrySet()) {
            if (entry.getValue().equals(interstitial)) {
                return adapter.getAd((Integer) entry.getKey());
            }
        }
        return null;
    }
    /**
     * Returns null for a unit whose zone has no interstitial, so the callers below throw
     * NullPointerException before loadAds has run.
     */
    private InMobiInterstitial getInterstitial(AdUnit ad) {
        return (InMobiInterstitial) interstitialsByZoneId.get(ad.getZone().getId());
    }

    @Override
    public final String resolveId(NetworkConfig config) {
        return config.getAccountId();
    }

    @Override
    public final void loadAds(Activity context) {
        InMobiSdk.init(context, getArgs()[0]);
        for (AdUnit ad : getAds()) {
            // A placement id that is not a number is logged and the interstitial is still built
            // with 0, e.g. "abc" gives placement 0.
            long placementId = 0L;
            try {
                placementId = Long.valueOf(ad.getPlacementId());
            } catch (NumberFormatException e) {
                AdManager.log("Invalid InMobi placement Id - " + ad.getPlacementId());
            }
            // Built with the core's activity, not the context passed to loadAds.
            InMobiInterstitial interstitial = new InMobiInterstitial(BellaDexCore.getActivity(), placementId, new InMobiAdListener(this));
            interstitialsByZoneId.put(ad.getZone().getId(), interstitial);
            loadStatus.put(ad.getZone().getId(), false);
        }
    }

    @Override
    public final void startLoad(AdUnit ad) {
        getInterstitial(ad).load();
    }

    @Override
    public final boolean isInterstitial() {
        return false;
    }

    @Override
    public final void showAd(AdUnit ad) {
        getInterstitial(ad).show();
    }

    @Override
    public final boolean isReady(AdUnit ad) {
        // The SDK's own readiness check; isAdReady below returns false for every unit.
        return getInterstitial(ad).isReady();
    }

    @Override
    public final boolean isAdReady(AdUnit ad) {
        return false;
    }

    @Override
    public final void onCreate(Activity activity) {
        // no-op
    }

    @Override
    public final void onStart(Activity activity) {
        // no-op
    }

    @Override
    public final void onResume(Activity activity) {
        // no-op
    }

    @Override
    public final void onPause(Activity activity) {
        // no-op
    }

    @Override
    public final void onStop(Activity activity) {
        // no-op
    }

    @Override
    public final void onDestroy(Activity activity) {
        // no-op
    }

    @Override
    protected final Class getSdkClass() {
        return InMobiSdk.class;
    }

    @Override
    public final int getPriority() {
        return 1;
    }

}
