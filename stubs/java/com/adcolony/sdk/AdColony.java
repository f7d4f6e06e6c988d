// Stand-in for the AdColony SDK: plain, no network. A request fills while fills is set, for a zone
// that configure named.
package com.adcolony.sdk;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AdColony {

    public static boolean fills = true;
    private static List<String> zoneIds = Collections.emptyList();

    private AdColony() {
    }

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        AdColony.zoneIds = Arrays.asList(zoneIds);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        if (fills && zoneIds.contains(zoneId)) {
            listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
        } else {
            listener.onRequestNotFilled(new AdColonyZone(zoneId));
        }
        return true;
    }
}
