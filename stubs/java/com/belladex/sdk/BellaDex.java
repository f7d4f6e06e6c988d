// Stand-in for the BellaDex SDK's entry point: plain, no network. Like the SDK, it does its work
// later on the main thread, so a delegate set right after a call gets that call's events.
package com.belladex.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belladex.core.BellaDexCore;

public final class BellaDex {

    private BellaDex() {
    }

    public static void startSession(final Activity activity, final String appId) {
        new Handler(Looper.getMainLooper()).post(() -> BellaDexCore.startSession(activity, appId));
    }

    public static void showInterstitial(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> BellaDexCore.show(activity, BellaDexCore.INTERSTITIAL_ZONE));
    }

    public static void showRewardedVideo(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> BellaDexCore.show(activity, BellaDexCore.REWARDED_ZONE));
    }

    public static void setDelegate(BellaDexDelegate delegate) {
        BellaDexCore.setDelegate(delegate);
    }

    public static void setRewardedDelegate(BellaDexRewardedDelegate delegate) {
        BellaDexCore.setRewardedDelegate(delegate);
    }
}
