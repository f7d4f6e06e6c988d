package com.belladex.mediation.impl;

import android.app.Activity;

import com.belladex.core.NetworkConfig;
import com.belladex.model.AdUnit;
import com.belladex.sdk.BellaDexRewardedDelegate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the network adapters. An adapter serves the ad units of one network and reports what
 * its SDK does through the notify methods, which forward to AdManager and the rewarded delegate.
 */
public abstract class AdNetworkAdapter {

    private final NetworkConfig config;
    private final AdManager manager;
    private final BellaDexRewardedDelegate delegate;
    private final String[] args;
    private final List<AdUnit> ads = new ArrayList<AdUnit>();
    /**
     * Units clicked since they were displayed: their close is not a skip.
     */
    private final Set<AdUnit> clicked = new HashSet<AdUnit>();

    public AdNetworkAdapter(NetworkConfig config, AdManager manager, BellaDexRewardedDelegate delegate, String... args) {
        this.config = config;
        this.manager = manager;
        this.delegate = delegate;
        this.args = args;
    }

    /**
     * The constructor arguments; without any, the id that resolveId gives.
     */
    public final String[] getArgs() {
        return args.length > 0 ? args : new String[] {resolveId(config)};
    }

    /**
     * The ad units of this network, one per zone; the core adds them.
     */
    public final List<AdUnit> getAds() {
        return ads;
    }

    public final AdUnit getAd(int zoneId) {
        for (AdUnit ad : ads) {
            if (ad.getZone().getId() == zoneId) {
                return ad;
            }
        }
        return null;
    }

    final void notifyLoaded(AdUnit ad) {
        manager.onAdCompleted(ad);
    }

    final void notifyNotLoaded(AdUnit ad) {
        onLoadFailed(ad, "no fill");
    }

    final void onLoadFailed(AdUnit ad, String reason) {
        manager.reportLoadResult(ad.getZone().getId(), ad.getNetwork().getCode(), reason);
    }

    final void onLoadFailed(AdUnit ad, int error) {
        onLoadFailed(ad, "error " + error);
    }

    final void notifyDisplayed(AdUnit ad) {
        ad.setShowing(true);
        clicked.remove(ad);
        manager.onAdShown(ad);
        manager.scheduleDismissCheck(ad);
    }

    final void notifyClicked(AdUnit ad) {
        clicked.add(ad);
        manager.onAdClicked(ad);
    }

    /**
     * A close without a click since the display is a skip.
     */
    final void notifyClosed(AdUnit ad) {
        ad.setShowing(false);
        if (!clicked.remove(ad)) {
            manager.onAdSkipped(ad);
        }
    }

    /**
     * For networks that name no amount: one reward.
     */
    final void notifyRewardGranted() {
        grantReward(1);
    }

    final void grantReward(int amount) {
        delegate.onRewardGranted(amount);
    }

    public abstract String resolveId(NetworkConfig config);

    /**
     * Sets up the SDK for the units of getAds; runs once, before the other calls.
     */
    public abstract void loadAds(Activity context);

    public abstract void startLoad(AdUnit ad);

    public abstract void showAd(AdUnit ad);

    /**
     * Whether a loaded ad waits to be shown.
     */
    public abstract boolean isReady(AdUnit ad);

    protected abstract Class getSdkClass();

    /**
     * Units of lower numbers are shown first.
     */
    public abstract int getPriority();

    /**
     * Whether a load is in flight.
     */
    public boolean isAdReady(AdUnit ad) {
        return false;
    }

    public boolean isInterstitial() {
        return false;
    }

    /**
     * Loads, readiness and shows of rewarded zones; by default the same as the others.
     */
    public void playAd(AdUnit ad) {
        startLoad(ad);
    }

    public void showVideo(AdUnit ad) {
        showAd(ad);
    }

    public boolean isVideoReady(AdUnit ad) {
        return isReady(ad);
    }

    public boolean isRewardGranted(AdUnit ad) {
        return false;
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
