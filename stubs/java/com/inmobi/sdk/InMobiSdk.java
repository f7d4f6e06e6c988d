// Stand-in for the InMobi SDK: plain, no network. Loads fill while fills is set and the SDK was
// initialised with an account id.
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {

    public static boolean fills = true;
    private static String accountId;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static boolean isSDKInitialized() {
        return accountId != null && !accountId.isEmpty();
    }
}
