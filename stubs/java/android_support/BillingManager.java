// Stand-in for the in-app billing service: plain, no store. Every purchase answers unpaid.
package android_support;

import android.app.Activity;

public class BillingManager {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
