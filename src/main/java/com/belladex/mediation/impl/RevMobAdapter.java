/*
 * Adapts the RevMob SDK. loadAds starts the session with the app id from getArgs, startLoad builds
 * one fullscreen or rewarded video per unit and records it by zone id, and showAd plays the
 * recorded ad. startLoad sets the loading flag and showAd clears the loaded flag, so isReady turns
 * false after each show until the zone's loaded flag is set to true again.
 */
package com.belladex.mediation.impl;

import android.app.Activity;

import com.belladex.core.BellaDexCore;
import com.belladex.core.NetworkConfig;
import com.belladex.model.AdUnit;
import com.belladex.sdk.BellaDexRewardedDelegate;
import com.revmob.RevMob;
import com.revmob.RevMobFullscreen;

import java.util.HashMap;
import java.util.Map;

/**
 * Starting the session loads every unit (RevMobSessionListener). Rewarded zones get a rewarded
 * video, the others a fullscreen ad.
 */
public final class RevMobAdapter extends AdNetworkAdapter {

    /**
     * Keyed by zone id: whether an ad is loaded, and whether a load is in flight.
     */
    Map loadedStatus = new HashMap();
    /**
     * Both status maps hold Boolean values; a zone with no entry reads as false in isReady and
     * isAdReady.
     */
    Map loadingStatus = new HashMap();
    private final Map fullscreens = new HashMap();

    public RevMobAdapter(NetworkConfig config, AdManager manager, BellaDexRewardedDelegate delegate, String... args) {
        super(config, manager, delegate, args);
    }

    @Override
    public final String resolveId(NetworkConfig config) {
        return config.getAccountId();
    }

    @Override
    public final void loadAds(Activity context) {
        // getArgs()[0] is the constructor's first argument, or the account id from resolveId when
        // none was given.
        RevMob.startWithListener(context, new RevMobSessionListener(this), getArgs()[0]);
    }

    @Override
    public final void startLoad(AdUnit ad) {
        // The ad is created against the core's current activity, not the one given to loadAds.
        Activity activity = BellaDexCore.getActivity();
        RevMobAdListener listener = new RevMobAdListener(this, ad);
        // Both kinds come back as RevMobFullscreen, so one map holds them and showAd needs no
        // branch on the zone type.
        RevMobFullscreen fullscreen = ad.getZone().isRewarded()
                ? RevMob.session().createRewardedVideo(activity, ad.getPlacementId(), listener)
                : RevMob.session().createFullscreen(activity, ad.getPlacementId(), listener);
        // A new load replaces any earlier ad of the same zone, so showAd plays the one created
        // last.
        fullscreens.put(ad.getZone().getId(), fullscreen);
        // isAdReady reports this flag; it is set before load() is started.
        loadingStatus.put(ad.getZone().getId(), true);
        fullscreen.load();
    }

    @Override
    public final void showAd(AdUnit ad) {
        // One show uses the loaded ad up.
        loadedStatus.put(ad.getZone().getId(), false);
        ((RevMobFullscreen) fullscreens.get(ad.getZone().getId())).show();
    }

    @Override
    public final boolean isReady(AdUnit ad) {
        return Boolean.TRUE.equals(loadedStatus.get(ad.getZone().getId()));
    }

    @Override
    public final boolean isAdReady(AdUnit ad) {
        // Overrides the base default of false with the in-flight flag set by startLoad.
        return Boolean.TRUE.equals(loadingStatus.get(ad.getZone().getId()));
    }

    @Override
    protected final Class getSdkClass() {
        return RevMob.class;
    }

    @Override
    public final int getPriority() {
        // 3 ranks these units after AdColony's 2.
        return 3;
    }
}
