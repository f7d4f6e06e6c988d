// Stand-in for the in-app billing service: plain, no store. Every purchase answers unpaid unless a
// test itself called setPaid(true).
package android_support;

import android.app.Activity;

public class BillingManager {

    private static boolean paid;

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, paid);
    }
}
