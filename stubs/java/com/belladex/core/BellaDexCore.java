// Stand-in for the BellaDex mediation core: plain, no network. A session builds the AdManager and
// one adapter per network (InMobi, AdColony, RevMob, AppLovin), each with a unit for
// the interstitial zone and one for the rewarded zone, and loads them all.
package com.belladex.core;

import android.app.Activity;

import com.belladex.mediation.impl.AdColonyAdapter;
import com.belladex.mediation.impl.AdManager;
import com.belladex.mediation.impl.AdNetworkAdapter;
import com.belladex.mediation.impl.InMobiAdapter;
import com.belladex.mediation.impl.RevMobAdapter;
import com.belladex.mediation.impl.RewardedAdapter;
import com.belladex.model.AdUnit;
import com.belladex.model.AdZone;
import com.belladex.sdk.BellaDexDelegate;
import com.belladex.sdk.BellaDexRewardedDelegate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class BellaDexCore {

    public static final int INTERSTITIAL_ZONE = 1;
    public static final int REWARDED_ZONE = 2;
    private static final AdZone[] ZONES = {new AdZone(INTERSTITIAL_ZONE, false), new AdZone(REWARDED_ZONE, true)};
    private static final String DEVICE_ID = UUID.randomUUID().toString();
    private static final List<AdUnit> units = new ArrayList<AdUnit>();
    private static BellaDexDelegate delegate = new BellaDexDelegate() { };
    private static BellaDexRewardedDelegate rewardedDelegate;
    /** Passes rewards to the delegate set last, even one set after the session started. */
    private static final BellaDexRewardedDelegate REWARDS = amount -> {
        if (rewardedDelegate != null) {
            rewardedDelegate.onRewardGranted(amount);
        }
    };
    private static Activity activity;
    private static String appKey;
    private static String sessionId;
    private static AdManager manager;
    private static int showZone;

    private BellaDexCore() {
    }

    /** A running session of the same app id is kept; another app id starts a new one. */
    public static void startSession(Activity activity, String appId) {
        BellaDexCore.activity = activity;
        if (appId.equals(appKey)) {
            return;
        }
        appKey = appId;
        sessionId = UUID.randomUUID().toString();
        manager = new AdManager(delegate);
        NetworkConfig[] configs = {new NetworkConfig(1, "inmobi-account"), new NetworkConfig(2, "adcolony-app"),
                new NetworkConfig(3, "revmob-media"), new NetworkConfig(4, "rewarded-app")};
        AdNetworkAdapter[] adapters = {new InMobiAdapter(configs[0], manager, REWARDS),
                new AdColonyAdapter(configs[1], manager, REWARDS), new RevMobAdapter(configs[2], manager, REWARDS),
                new RewardedAdapter(configs[3], manager, REWARDS, configs[3].getAccountId())};
        units.clear();
        for (int i = 0; i < adapters.length; i++) {
            for (AdZone zone : ZONES) {
                // Numeric placement ids (InMobi needs them): network code and zone id.
                AdUnit unit = new AdUnit(zone, configs[i], String.valueOf(configs[i].getCode() * 100 + zone.getId()), adapters[i]);
                adapters[i].getAds().add(unit);
                units.add(unit);
            }
        }
        units.sort(Comparator.comparingInt(unit -> unit.getAdapter().getPriority()));
        for (AdNetworkAdapter adapter : adapters) {
            adapter.loadAds(activity);
        }
        cacheAds(activity);
    }

    /** Opens AdManager's show window for the zone; the window asks for ads through requestAds. */
    public static void show(Activity activity, int zoneId) {
        BellaDexCore.activity = activity;
        showZone = zoneId;
        manager.beginShowWindow(zoneId, 0, "show");
    }

    /**
     * Shows the first ready ad of the window's zone at once (DismissCheckTask then decides whether it
     * served the window); with none ready, loads, and AdManager.onAdCompleted shows the first ad
     * that completes inside the window.
     */
    public static void requestAds() {
        for (AdUnit unit : units) {
            if (unit.getZone().getId() == showZone && unit.isReady()) {
                unit.show();
                return;
            }
        }
        cacheAds(activity);
    }

    /** Loads every unit that is neither ready nor loading. */
    public static void cacheAds(Activity activity) {
        for (AdUnit unit : units) {
            if (!unit.isReady() && !unit.getAdapter().isAdReady(unit)) {
                unit.load();
            }
        }
    }

    public static boolean hasCachedAd(int zoneId) {
        for (AdUnit unit : units) {
            if (unit.getZone().getId() == zoneId && unit.isReady()) {
                return true;
            }
        }
        return false;
    }

    public static void setDelegate(BellaDexDelegate delegate) {
        BellaDexCore.delegate = delegate;
        if (manager != null) {
            manager.setDelegate(delegate);
        }
    }

    public static void setRewardedDelegate(BellaDexRewardedDelegate delegate) {
        rewardedDelegate = delegate;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getDeviceId() {
        return DEVICE_ID;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static UserProfile getUserProfile() {
        return new UserProfile();
    }

    /** The user of this device: the device id serves as user id. */
    public static final class UserProfile {

        public String getUserId() {
            return DEVICE_ID;
        }
    }
}
