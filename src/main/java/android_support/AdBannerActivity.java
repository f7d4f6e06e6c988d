/*
 * Base activity that sets up StrictMode logging and application init, places a smart banner ad
 * into the bannerLayout container, and shows blocking error dialogs driven by local broadcasts.
 * Subclasses call showBanner; the AdView it creates is then resumed and destroyed along with the
 * activity. The alert receiver is registered only between onStart and onStop. Both dialog methods
 * share the errorDialog field, so at most one error dialog is on screen at a time. Facebook app
 * events are activated in onResume and deactivated in onPause.
 */
package android_support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

public abstract class AdBannerActivity extends AppCompatActivity {

    /**
     * Created only when loadBannerAd builds a banner and null otherwise, which is why onResume and
     * onDestroy check it before use.
     */
    private AdView adView;
    public BillingManager appState;
    /**
     * The dialog currently on screen, shared by both dialog methods. While it is non-null no new
     * dialog opens. It returns to null only from an OK button, because both dialogs are built
     * non-cancelable.
     */
    private AlertDialog errorDialog;
    // Either asks the user to update the app or reports a connection problem
    private final BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent carrying AlertFor with any value other than UpdateTheApp (compared
            // case-insensitively) shows nothing. Only intents without the extra reach the
            // connection error dialog.
            if(intent.hasExtra("AlertFor")) {
                if(intent.getStringExtra("AlertFor").equalsIgnoreCase("UpdateTheApp")) {
                    showUpdateAppDialog();
                }
            } else {
                showServerErrorDialog();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The policies are installed before application init and before super.onCreate, so disk or
        // network work done there on the main thread is reported. penaltyLog only writes to the
        // log and does not stop the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .penaltyLog()
                .build());

        ZalunuApplication.init(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * Maps index 0 to 2 to a link key and opens the formatted link through ACTION_VIEW. For
     * example, index 1 gives the key appoftheday2. Any other index returns without starting
     * anything.
     */
    protected void openAppOfTheDay(int index) {
        String urlKey;
        switch (index) {
            case 0:
                urlKey = "appoftheday1";
                break;
            case 1:
                urlKey = "appoftheday2";
                break;
            case 2:
                urlKey = "appoftheday3";
                break;
            default:
                return;
        }
        String url = String.format("http://onelink.to/%s", urlKey);
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW);
        openLinkIntent.setData(Uri.parse(url));
        startActivity(openLinkIntent);
    }

    public void showBanner(Activity activity) {
        loadBannerAd(activity);
    }

    protected void loadBannerAd(Activity activity) {
        // Layouts without a bannerLayout container get no banner at all.
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
        if (adLayout == null) {
            return;
        }
        boolean canShowAds = AppPreferences.canShowAds(activity);
        if (canShowAds) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
            adLayout.setBackgroundResource(R.color.ad_banner_bg);
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // WRAP_CONTENT plus CENTER_HORIZONTAL centres the smart banner inside its container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adLayout.addView(adView, params);
            // The request carries the user's stored gender and location; see buildAdRequest.
            adView.loadAd(buildAdRequest(this));
        }
    }

    /**
     * Static and context-based, so it needs no activity instance. The registered test devices
     * receive test ads instead of live ones.
     */
    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder requestBuilder = new AdRequest.Builder()
                .addTestDevice("54C061470C6C6003E80C6E002C9191E4")
                .addTestDevice("37C893A64A85FF8FF88BB5E4AC255B27");

        // The FEMALE and MALE preference constants map to AdMob genders. A null or any other
        // stored value becomes GENDER_UNKNOWN, and the constant-first equals keeps a null value
        // from throwing.
        String gender = AppPreferences.getGender(context);
        if (AppPreferences.FEMALE.equals(gender)) {
            requestBuilder.setGender(AdRequest.GENDER_FEMALE);
        } else if (AppPreferences.MALE.equals(gender)) {
            requestBuilder.setGender(AdRequest.GENDER_MALE);
        } else {
            requestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
        }

        // A location is attached only when the geo flag is set and the coordinate string is
        // non-empty. For example, 48.85;2.35 becomes latitude 48.85 and longitude 2.35.
        if (AppPreferences.isGeoDefined(context)) {
            String coords = AppPreferences.getCoords(context);
            if (!TextUtils.isEmpty(coords)) {
                // stored as "latitude;longitude"
                String[] latLng = coords.split(";");
                Location location = new Location("");
                location.setLatitude(Double.parseDouble(latLng[0]));
                location.setLongitude(Double.parseDouble(latLng[1]));
                requestBuilder.setLocation(location);
            }
        }

        return requestBuilder.build();
    }

    @Override
    public void onPause() {
        // Deactivates before super.onPause, mirroring onResume, which activates after
        // super.onResume.
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Facebook SDK is initialized on every resume, before activation is logged.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy tears the activity down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts sent while the activity is
        // stopped never show a dialog.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(alertReceiver, new IntentFilter(BaseSyncAdapter.CONNECTION_ERROR_ACTION));
    }

    @Override
    public void onStop() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(alertReceiver);
        super.onStop();
    }

    private void showUpdateAppDialog() {
        // The null check keeps to a single dialog. The getBaseContext and isFinishing checks avoid
        // showing a window on an activity that is going away.
        if (errorDialog == null && getBaseContext() != null && !isFinishing()) {
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.update_app_title)
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            errorDialog = null;
                            // After dismissing, opens the store page built by formatting this
                            // app's package name into the market URL string.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    String.format(getString(R.string.appirator_market_url), getPackageName()))));
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showServerErrorDialog() {
        if (errorDialog == null && getBaseContext() != null && !isFinishing()) {
            int errorResId;
            // If the network is up, the message blames the server; if there is no network, it
            // shows the could-not-connect message instead.
            final boolean networkAvailable = ZalunuApplication.isNetworkAvailable(this);
            if (networkAvailable) {
                errorResId = R.string.server_is_down;
            } else {
                errorResId = R.string.could_not_connect_to_server;
            }

            errorDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(errorResId)
                    .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            errorDialog = null;
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Shows the error dialog only when no network is available; with a network this does nothing.
     */
    protected void checkConnection() {
        if (!ZalunuApplication.isNetworkAvailable(this)) {
            showServerErrorDialog();
        }
    }
}
