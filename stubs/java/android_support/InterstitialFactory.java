// Stand-in for the rewarded-video SDK's dialog factory: plain.
package android_support;

import android.app.Activity;

public final class InterstitialFactory {

    private InterstitialFactory() {
    }

    public static InterstitialDialog createDialog(AdSdk sdk, Activity activity) {
        return new InterstitialDialog(activity);
    }
}
