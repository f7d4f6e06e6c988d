// Stand-in for the Facebook SDK's app events: plain, no network; activations are only logged.
package com.facebook.appevents;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        Log.d(TAG, "activateApp " + activity.getLocalClassName());
    }

    public static void deactivateApp(Activity activity) {
        Log.d(TAG, "deactivateApp " + activity.getLocalClassName());
    }
}
