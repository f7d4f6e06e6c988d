/*
 * Reads and writes app settings as static methods over the default SharedPreferences of the given
 * Context. Each getter reads one fixed key and falls back to a built-in default. Each setter
 * writes through one of the private put helpers. No state is held in the class itself, and every
 * call fetches the preferences again from the Context. Some values are combined on read, and the
 * popup schedule is stored as an epoch timestamp that InterstitialAds compares with the current
 * time.
 */
package android_support;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Locale;

public class AppPreferences
{

    /**
     * These are public and not final, so any class can reassign them. getGender returns whatever
     * string was stored, with no check against these values.
     */
    public static String MALE = "male";
    public static String FEMALE = "female";


    public static void setGeoDefined(Context context, boolean geoDefined)
    {
        putBoolean2(context, "isGeoDefined", geoDefined);
    }

    /**
     * Reports true only when the flag is set and the stored coordinates are non-empty, so calling
     * setGeoDefined(true) before setCoords still yields false.
     */
    public static boolean isGeoDefined(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isGeoDefined", false) && !TextUtils.isEmpty(getCoords(context));
    }

    public static String getCoords(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("coords", "");
    }

    public static void setCoords(Context context, String coords)
    {
        putString2(context, "coords", coords);
    }

    public static String getUserId(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("userId", "");
    }

    /**
     * A missing key and an empty string count alike, so after clearUserData this returns false.
     */
    public static boolean hasUserId(Context context)
    {
        return !TextUtils.isEmpty(getUserId(context));
    }

    public static String getGender(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gender", "");
    }

    public static String getTwitterToken(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("twitterToken", "");
    }

    public static void setTwitterToken(Context context, String token)
    {
        putString2(context, "twitterToken", token);
    }

    public static String getTwitterSecret(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("twitterSecret", "");
    }

    public static void setAdmobInterstitial(Context context, int value) {
        putInt2(context, "admob_interstitial", value);
    }

    public static int getAdmobInterstitial(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("admob_interstitial", 0);
    }

    public static void setInAppPurchaseStatus(Context context, boolean isInAppPurchaseStatus)
    {
        putBoolean2(context, "in_app_purchase_status", isInAppPurchaseStatus);
    }

    /**
     * Returns true for every context without reading any preference, including the stored purchase
     * status.
     */
    public static boolean canShowAds(Context context)
    {
        return true;
    }

    public static void setStopShowingPopup(Context context, boolean stopShowingPopup)
    {
        putBoolean2(context, "stop_showing_popup", stopShowingPopup);
    }

    public static boolean isStopShowingPopup(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stop_showing_popup", false);
    }

    public static void setForceUpdateStatus(Context context, boolean updateStatus)
    {
        putBoolean2(context, "force_update_status", updateStatus);
    }

    public static boolean isForceUpdateStatus(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_update_status", false);
    }

    public static void setShowAlertForUpdate(Context context, boolean showAlertForUpdate)
    {
        // The key is spelled the same way in the getter below; change both together or the stored
        // flag is no longer found.
        putBoolean2(context, "show_alert_for_udpate", showAlertForUpdate);
    }

    public static boolean isShowAlertForUpdate(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_alert_for_udpate", false);
    }

    public static void setMinimumVersionCode(Context context, int minimumVersionCode)
    {
        putInt2(context, "minimum_version_code", minimumVersionCode);
    }

    public static int getMinimumVersionCode(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("minimum_version_code", 0);
    }

    /**
     * Stores an absolute time in epoch milliseconds: now plus 2880 minutes (48 hours) when the buy
     * button was clicked, otherwise now plus 1440 minutes (24 hours). For example, a call at 10:00
     * with false stores 10:00 on the next day.
     */
    public static void scheduleNextPopup(Context context, boolean isInappIabBuyClicked)
    {
        Calendar calendar = Calendar.getInstance();
        if (isInappIabBuyClicked) {
            calendar.add(Calendar.MINUTE, 2880);
        } else {
            calendar.add(Calendar.MINUTE, 1440);
        }
        putLong2(context, "next_popup_time_for_remove_ads", calendar.getTimeInMillis());
    }

    public static long getNextPopupTimeForRemoveAds(Context context)
    {
        // The default of 0 is earlier than any current time, so before the first schedule any
        // comparison against now treats the popup as due.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("next_popup_time_for_remove_ads", 0L);
    }


    public static void setTwitterSecret(Context context, String secret)
    {
        putString2(context, "twitterSecret", secret);
    }


    public static String getCurrentLanguageCode(Context context)
    {
        // Until a code is stored, the result follows the device locale at read time, so it can
        // change when the system language changes.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("current_language_code", Locale.getDefault().getLanguage());
    }

    public static void setCurrentLanguageCode(Context context, String languageCode)
    {
        putString2(context, "current_language_code", languageCode);
    }

    public static int getCurrentViewType(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("currentViewType", 0);
    }

    public static void setCurrentViewType(Context context, int currentViewType)
    {
        putInt2(context, "currentViewType", currentViewType);
    }

    /**
     * Overwrites the three keys with empty strings rather than removing them, in three separate
     * editor commits.
     */
    public static void clearUserData(Context context)
    {
        putString2(context, "email", "");
        putString2(context, "userId", "");
        putString2(context, "gender", "");
    }

    public static boolean isFirstSyncPerformed(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstSyncPerformed", false);
    }

    public static void setFirstSyncPerformed(Context context, boolean value)
    {
        putBoolean2(context, "isFirstSyncPerformed", value);
    }

    public static boolean needsStaticDbImport(Context context)
    {
        // Defaults to true, so a fresh install reports that an import is needed until this is set
        // to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("needToImportStaticDB", true);
    }

    public static void setNeedToImportStaticDb(Context context, boolean value)
    {
        putBoolean2(context, "needToImportStaticDB", value);
    }

    public static int getCurrentDbVersion(Context context)
    {
        // An unset version reads as 1, not 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("currentDBVersion", 1);
    }

    public static void setCurrentDbVersion(Context context, int value)
    {
        putInt2(context, "currentDBVersion", value);
    }

    /**
     * Each helper opens its own editor and calls apply(), which updates the in-memory preferences
     * at once and writes to disk in the background, so a read right after a set sees the new
     * value.
     */
    private static void putInt2(Context context, String key, int value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean2(Context context, String key, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putLong2(Context context, String key, long value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    private static void putString2(Context context, String key, String value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
