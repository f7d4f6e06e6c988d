// Stand-in for the rewarded-video SDK: plain, no network. Loads fill while fills is set and the SDK
// was initialised; failures name error 1 (no fill) or 2 (not initialised).
package android_support;

import android.content.Context;

public final class AdSdk {

    public static boolean fills = true;
    private static AdSdk instance;
    boolean initialized;

    private AdSdk() {
    }

    public static AdSdk getInstance(String appId, SdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    public void initializeSdk() {
        initialized = true;
    }

    /** The SDK serves its ads itself. */
    public AdSdk getAdService() {
        return this;
    }

    public void loadNextAd(AdSize size, AdLoadListener listener) {
        if (fills && initialized) {
            listener.adReceived(new LoadedAd());
        } else {
            listener.failedToReceiveAd(initialized ? 1 : 2);
        }
    }
}
