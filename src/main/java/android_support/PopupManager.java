/*
 * Shows a three-button dialog from one process-wide instance, whose BillingManager runs the
 * purchase. Buy records when the next offer is due and then starts the purchase for
 * REMOVE_ADS_SKU. The purchase status is stored only when the listener reports the purchase as
 * paid.
 */
package android_support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telnovo.onlineradioapp.R;

/**
 * Offers the purchase that removes ads.
 */
public class PopupManager
{
    private static final String REMOVE_ADS_SKU = "remove_ads";
    private static PopupManager instance;
    private final BillingManager billingManager = new BillingManager();

    /**
     * The activity argument is not read; the first call creates the instance and later calls
     * return it.
     */
    public static PopupManager getInstance(Activity activity)
    {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    /**
     * Buy starts the purchase and puts the next offer 48 h ahead; never stops the offers; later
     * keeps the schedule already set.
     */
    public void showRemoveAdsDialog(final Activity activity)
    {
        // The Later button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_ads_title)
                .setMessage(R.string.remove_ads_message)
                .setPositiveButton(R.string.remove_ads_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is written before the purchase flow starts, so the schedule moves
                        // whether or not the purchase completes.
                        AppPreferences.scheduleNextPopup(activity, true);
                        billingManager.launchPurchaseFlow(activity, REMOVE_ADS_SKU, new BillingManager.PurchaseListener() {
                            @Override
                            public void onPurchaseFinished(String sku, boolean paid) {
                                // Only a paid purchase is stored; canShowAds does not read it.
                                if (paid) {
                                    // An unpaid result leaves the stored status as it was.
                                    AppPreferences.setInAppPurchaseStatus(activity, true);
                                }
                            }
                        });
                    }
                })
                .setNeutralButton(R.string.remove_ads_later, null)
                .setNegativeButton(R.string.remove_ads_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setStopShowingPopup(activity, true);
                    }
                })
                .show();
    }
}
