// Stand-in for the AppLovin SDK: plain, no network. Loads fill while fills is set and the SDK
// was initialised; failures name error 1 (no fill) or 2 (not initialised).
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {

    public static boolean fills = true;
    private static AppLovinSdk instance;
    private boolean initialized;

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(String appId, AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initializeSdk() {
        initialized = true;
    }

    /** The SDK serves its ads itself. */
    public AppLovinSdk getAdService() {
        return this;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        if (fills && initialized) {
            listener.adReceived(new AppLovinAd());
        } else {
            listener.failedToReceiveAd(initialized ? 1 : 2);
        }
    }
}
