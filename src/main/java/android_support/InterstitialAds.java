/*
 * Decides when to show an interstitial ad from static per-process countdowns. The five event hooks
 * share the A counters through maybeShowAd, and maybeShowAdSecondary uses its own B counters, with
 * a separate counter for each orientation. A counter starts at 4 to 6 and drops on each call. When
 * a call finds it at 0, an ad is shown and the counter is redrawn, so an ad comes on the 5th to
 * 7th call: a counter drawn at 4 reaches 0 after four calls and shows on the fifth. All of this
 * runs only when AppPreferences.canShowAds returns false. Shown ads are also counted toward
 * offering a remove-ads dialog.
 */
package android_support;

import android.app.Activity;
import android.content.res.Configuration;

import com.belladex.sdk.BellaDex;
import com.belladex.sdk.BellaDexDelegate;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

import java.util.Calendar;
import java.util.Random;

public class InterstitialAds
{
    private final static Random RANDOM = new Random();

    private static int portraitCounterA = RANDOM.nextInt(3) + 4; // 4..6
    private static int landscapeCounterA = RANDOM.nextInt(3) + 4; // 4..6

    private static int portraitCounterB = RANDOM.nextInt(3) + 4; // 4..6
    private static int landscapeCounterB = RANDOM.nextInt(3) + 4; // 4..6
    /**
     * Counts ads shown while the remove-ads popup is due. It is reset to 0 when that dialog is
     * shown.
     */
    private static int adsShownCount = 0;

    public static void onPlayerStarted(Activity activity)
    {
        maybeShowAd(activity);
    }

    public static void onPlayerStopped(Activity activity)
    {
        maybeShowAd(activity);
    }

    public static void onRadioChanged(Activity activity)
    {
        maybeShowAd(activity);
    }

    public static void onListUpdated(Activity activity)
    {
        maybeShowAd(activity);
    }

    public static void onSearchOpened(Activity activity)
    {
        maybeShowAd(activity);
    }

    private static void maybeShowAd(Activity activity)
    {
        if (!AppPreferences.canShowAds(activity)) {
            // Any orientation other than portrait, including undefined, uses the landscape
            // counter.
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitCounterA == 0) {
                    // The application object must be a ZalunuApplication, or this cast throws.
                    showInterstitial(activity, (ZalunuApplication) activity.getApplication());
                    portraitCounterA = RANDOM.nextInt(3) + 4;
                } else {
                    portraitCounterA--;
                }
            } else {
                if (landscapeCounterA == 0) {
                    showInterstitial(activity, (ZalunuApplication) activity.getApplication());
                    landscapeCounterA = RANDOM.nextInt(3) + 4;
                } else {
                    landscapeCounterA--;
                }
            }
        }
    }

    public static void maybeShowAdSecondary(Activity activity)
    {
        if (!AppPreferences.canShowAds(activity)) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (portraitCounterB == 0) {
                    showInterstitial(activity, (ZalunuApplication) activity.getApplication());
                    portraitCounterB = RANDOM.nextInt(3) + 4;
                } else {
                    portraitCounterB--;
                }
            } else {
                if (landscapeCounterB == 0) {
                    showInterstitial(activity, (ZalunuApplication) activity.getApplication());
                    landscapeCounterB = RANDOM.nextInt(3) + 4;
                } else {
                    landscapeCounterB--;
                }
            }
        }
    }

    private static void showInterstitial(final Activity activity, ZalunuApplication application)
    {
        if (!AppPreferences.canShowAds(activity)) {
            BellaDex.startSession(activity, activity.getString(R.string.ad_tapsy_app_id));
            BellaDex.showInterstitial(activity);
            BellaDex.setDelegate(new BellaDexDelegate()
            {
                @Override
                public void onAdCached(int type) {

                }

                @Override
                public void onAdShown(int type)
                {
                    // Counts only once the scheduled popup time has passed. Before any schedule
                    // the stored time is 0, so every shown ad counts.
                    if (Calendar.getInstance().getTimeInMillis() >= AppPreferences.getNextPopupTimeForRemoveAds(activity)) {
                        adsShownCount++;
                    }
                }

                @Override
                public void onAdClicked(int type) {

                }

                @Override
                public void onAdFailToShow(int type) {

                }

                @Override
                public void onAdSkipped(int type)
                {
                    // After at least two counted ads, and unless the user opted out, a skip
                    // schedules the next popup 24 hours ahead, resets the count and shows the
                    // dialog. Moving the time forward stops onAdShown from counting until then.
                    if (adsShownCount >= 2 && !AppPreferences.isStopShowingPopup(activity)) {
                        AppPreferences.scheduleNextPopup(activity, false);
                        PopupManager popupManager = PopupManager.getInstance(activity);
                        adsShownCount = 0;
                        popupManager.showRemoveAdsDialog(activity);
                    }
                }
            });
        }
    }
}
