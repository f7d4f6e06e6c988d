package android_support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The remove-ads offer as InterstitialAds makes it after two counted ads and a skip (its gate,
 * canShowAds, keeps that delegate from running in the app, so the offer is shown directly).
 */
@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Schedules and shows the offer as InterstitialAds does, presses a button: the schedule's shift. */
    private long press(int button) {
        AppPreferences.scheduleNextPopup(activity, false);
        long scheduled = AppPreferences.getNextPopupTimeForRemoveAds(activity);
        PopupManager.getInstance(activity).showRemoveAdsDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        return AppPreferences.getNextPopupTimeForRemoveAds(activity) - scheduled;
    }

    @Test
    public void laterKeepsScheduleBuyIsUnpaidAndPostponesNeverStops() {
        assertEquals(0, press(AlertDialog.BUTTON_NEUTRAL));
        assertFalse(AppPreferences.isStopShowingPopup(activity));

        long shift = press(AlertDialog.BUTTON_POSITIVE) - 1440 * 60_000L;
        assertTrue(shift >= 0 && shift < 60_000);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("in_app_purchase_status"));
        assertFalse(AppPreferences.isStopShowingPopup(activity));

        assertEquals(0, press(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(AppPreferences.isStopShowingPopup(activity));
    }
}
