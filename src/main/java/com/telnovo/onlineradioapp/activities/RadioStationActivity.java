/*
 * Shows one radio station's screen and drives its playback through a bound RadioService. A
 * CursorLoader reads the station row (source type, URL, favorite flag, server id and down flag)
 * while onCreate starts and binds the service. Playback starts once the cursor has loaded and the
 * service is connected. It is dispatched by source type to a direct stream, to a page in a WebView
 * that is never added to the layout and whose media link is then streamed, or to an external app.
 * The service reports back through PlaybackListener: a prepared player updates the icon,
 * visualizer and server status, and an error stops playback and shows a dialog that closes the
 * screen. A play counter in AppPreferences, raised on each prepared player, decides when an
 * interstitial ad is shown before another station loads.
 */
package com.telnovo.onlineradioapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import android_support.AppPreferences;
import android_support.InterstitialAds;
import android_support.Logger;
import android_support.RadioContract;
import android_support.ServerStatusReporter;
import android_support.StationActivity;
import android_support.StationListener;
import android_support.StationSyncAdapter;
import android_support.VisualizerHelper;
import android_support.VisualizerRenderer;
import android_support.VolumeKnobView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.android_visualizer.visualizer.VisualizerView;
import com.telnovo.onlineradioapp.services.RadioService;

import io.vov.vitamio.MediaPlayer;

import java.util.Random;

public class RadioStationActivity extends StationActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, StationListener, RadioService.PlaybackListener {

    /**
     * Playback URL from the station row; replaced by the media link that a loaded page reports
     * through the JavaScript bridge.
     */
    private String streamUrl;
    private boolean serviceBound;
    private RadioService radioService;
    private boolean isFavorite;
    private ImageView ejectButton;
    private ImageView favoriteButton;
    private View progressBar;
    private String serverId;
    /**
     * Read from the row; when set, an error shows the already-reported message instead of
     * reporting again, and a prepared stream reports the server up.
     */
    private boolean reportedAsDown;
    private MediaPlayer mediaPlayer;
    /**
     * Set once a non-empty station cursor is read; together with serviceBound it gates playStream
     * and playYoutubeVideo, so whichever of the two arrives last starts playback.
     */
    private boolean cursorLoaded;
    private AlertDialog errorDialog;
    private String sourceType;
    private VisualizerView visualizerView;
    private ImageView logoImageView;
    /**
     * Non-null only after VisualizerHelper.create returned a player; stopVisualizer uses it to
     * decide whether the view needs releasing.
     */
    private MediaPlayer visualizerMediaPlayer;
    private WebView webView;
    private InterstitialAd interstitialAd;
    /**
     * Forces playStream to restart the service even when the service already plays this station
     * id; set before each reload in onStationLoaded and after an ad closes, and cleared by the
     * restart.
     */
    private boolean pendingReload = false;
    /**
     * Set when the user stops playback with the eject button, so a cursor delivered later, for
     * example after a favorite toggle, does not start it again; cleared on a new station or an
     * explicit play.
     */
    private boolean userStopped = false;

    public static void startStation(Context context, long stationId, String title, Uri listFilterUri,
                                    String listFilterField, String listFilterValue) {
        context.startActivity(createIntent(context, stationId, title, listFilterUri, listFilterField,
                listFilterValue));
    }

    /**
     * Packs the station id, title and list filter values into extras under string keys, which any
     * reader of this intent must use unchanged.
     */
    public static Intent createIntent(Context context, long stationId, String title, Uri listFilterUri,
                                      String listFilterField, String listFilterValue) {
        Intent intent = new Intent(context, RadioStationActivity.class);
        intent.putExtra("stationId", stationId);
        intent.putExtra("title", title);
        intent.putExtra("listFilterUri", listFilterUri);
        intent.putExtra("listFilterField", listFilterField);
        intent.putExtra("listFilterValue", listFilterValue);
        return intent;
    }

    public RadioStationActivity() {
        super("Radio");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_radio_station);

        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolTVStation);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);

        super.onCreate(savedInstanceState);

        // The ad play counter starts from zero each time this screen is created.
        AppPreferences.setAdmobInterstitial(this, 0);
        ejectButton = (ImageView) findViewById(R.id.eject_button);
        ejectButton.setOnClickListener(this);
        FrameLayout crollerVolumeButton = (FrameLayout) findViewById(R.id.crollerVolumeButton);
        // The application is handed this activity and supplies the dp-to-pixel conversion for the
        // 100 by 100 dp volume knob.
        ZalunuApplication application = ZalunuApplication.getInstance();
        application.attachActivity(this);
        VolumeKnobView volumeKnobView = new VolumeKnobView(this, R.drawable.stator, R.drawable.rotoron, R.drawable.rotoroff,
                application.dpToPx(100), application.dpToPx(100));
        crollerVolumeButton.addView(volumeKnobView);

        favoriteButton = (ImageView) findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(this);
        View shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
        findViewById(R.id.gift_button).setOnClickListener(this);
        progressBar = findViewById(R.id.radio_progress_bar);

        logoImageView = (ImageView) findViewById(R.id.radio_logo_image_view);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        // Loader 0 queries the station row; its result arrives in onLoadFinished and starts
        // playback if the service is already bound.
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);

        loadInterstitialAd();
        final Intent intent = new Intent(this, RadioService.class);
        startService(intent);
        // BIND_ADJUST_WITH_ACTIVITY does not include BIND_AUTO_CREATE, so binding alone will
        // not create the service. It only exists because startService ran just above, and it keeps
        // running after unbind.
        bindService(intent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before unbinding, so that the service no longer calls back into
        // this destroyed activity. The binding made in onCreate is released even when the service
        // never connected or has disconnected.
        if (radioService != null) {
            radioService.setListener(null);
        }
        unbindService(serviceConnection);
        releaseWebView();
        stopVisualizer();
        AppPreferences.setAdmobInterstitial(this, 0);
        super.onDestroy();
    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only when the service returns its LocalBinder, which requires it to
            // run in this process.
            RadioService.LocalBinder localBinder = (RadioService.LocalBinder) binder;
            radioService = localBinder.getService();
            radioService.setListener(RadioStationActivity.this);
            serviceBound = true;
            // Tries to start playback; for stream and page sources this does nothing until the
            // cursor has loaded, in which case onStationCursorLoaded starts it instead.
            playBySourceType();
            // When the service already holds a player, the visualizer is attached at once instead
            // of waiting for onPlayerPrepared.
            if (radioService.getPlayer() != null) {
                mediaPlayer = radioService.getPlayer();
                startVisualizer();
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries the single row for the inherited stationId with all columns and no selection.
        return new CursorLoader(this, RadioContract.StationUris.getUriForId(stationId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        onStationCursorLoaded(cursorLoader, cursor);
    }


    /**
     * Reads the station row into fields, loads the logo and sets the favorite icon; an empty
     * cursor leaves every field unchanged and starts nothing.
     */
    public void onStationCursorLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
        Logger.log("ExternalCLick url click onLoadFinished ");
        if (cursor.moveToFirst()) {
            sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
            streamUrl = cursor.getString(cursor.getColumnIndex("url"));
            isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) > 0;
            serverId = cursor.getString(cursor.getColumnIndex("server_id"));
            reportedAsDown = cursor.getInt(cursor.getColumnIndex("reported_as_down")) > 0;
            ImageLoader imageLoader = ((ZalunuApplication) getApplication()).getImageLoader();
            // Volley's ImageLoader may answer first with a null bitmap while the request is in
            // flight and again once it arrives, so onResponse ignores null bitmaps; a load error
            // leaves the logo as it was.
            imageLoader.get(cursor.getString(cursor.getColumnIndex("logo")),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                Context context = getApplicationContext();
                                float density = context.getResources().getDisplayMetrics().density;
                                View mainContentLayout = findViewById(R.id.touchable_view);
                                View shareLayout = findViewById(R.id.three_btns_include);
                                int dpLogoSize = 100;
                                int logoSize = Math.round(density * dpLogoSize);
                                // Shrink the logo to the space left between the content padding and the buttons
                                if (mainContentLayout != null && shareLayout != null) {
                                    // The content's measured height minus its top and bottom
                                    // padding, the button row and the logo's vertical margins.
                                    // For example, 500 - 20 - 20 - 150 - 16 - 16 = 278 px, which
                                    // is more than a 200 px logo (100 dp at density 2), so the
                                    // logo stays at 200.
                                    int availableLogoHeight = mainContentLayout.getMeasuredHeight()
                                            - mainContentLayout.getPaddingTop()
                                            - mainContentLayout.getPaddingBottom();

                                    availableLogoHeight -= shareLayout.getMeasuredHeight();

                                    availableLogoHeight -= ((RelativeLayout.LayoutParams) logoImageView.getLayoutParams()).topMargin;

                                    availableLogoHeight -= ((RelativeLayout.LayoutParams) logoImageView.getLayoutParams()).bottomMargin;

                                    if (availableLogoHeight < logoSize)
                                        logoSize = availableLogoHeight;
                                }
                                // A bitmap smaller than the target in either dimension is shown at
                                // its own size, for example 150 by 300 with a 200 px target stays
                                // 150 by 300; otherwise it is fitted into a logoSize square.
                                if (bitmap.getWidth() < logoSize || bitmap.getHeight() < logoSize) {
                                    logoImageView.getLayoutParams().height = bitmap.getHeight();
                                    logoImageView.getLayoutParams().width = bitmap.getWidth();
                                } else {
                                    logoImageView.getLayoutParams().height = logoSize;
                                    logoImageView.getLayoutParams().width = logoSize;
                                }
                                logoImageView.invalidate();
                                logoImageView.setImageBitmap(bitmap);
                            }
                        }
                    });

            // The favorite icon follows the row, so after a toggle it changes only when the loader
            // delivers an updated cursor.
            if (isFavorite) {
                favoriteButton.setImageResource(R.drawable.ic_player_in_favorite);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_player_not_in_favorite);
            }
            cursorLoaded = true;
            // A user who stopped playback with the eject button does not have it restarted by a
            // reload.
            if (!userStopped) {
                playBySourceType();
            }
        }

    }

    /**
     * Dispatches on the row's source_type: "1" streams directly, "3" loads the page in a WebView
     * to find its media link, "4" hands the URL to another app; any other value, including null
     * before the cursor loads, does nothing.
     */
    private void playBySourceType() {
        if ("1".equals(sourceType)) {
            playStream();
        } else if ("2".equals(sourceType)) {
            // source type 2 is not played here
        } else if ("3".equals(sourceType)) {
            playYoutubeVideo();
        } else if ("4".equals(sourceType)) {
            openExternalUrl();
        }
    }

    /**
     * Lets the system choose an app for ACTION_VIEW on the station URL and then closes this
     * screen.
     */
    private void openExternalUrl() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(streamUrl));
        startActivity(intent);
        RadioStationActivity.this.finish();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }


    /**
     * Switches to another station: the superclass receives the new id, the current loader is
     * destroyed so that initLoader below builds a fresh query, and pendingReload makes playStream
     * restart the service.
     */
    @Override
    public void onStationLoaded(long stationId, String stationName, String type, String countryName, String countryFlagLocation) {
        super.onStationLoaded(stationId, stationName, type, this.listFilterField, this.listFilterValue);
        getLoaderManager().destroyLoader(0);
        userStopped = false;

        // Threshold drawn from adIntervalMin to adIntervalMax inclusive: nextInt(7 - 5 + 1) + 5
        // yields 5, 6 or 7.
        int adThreshold = random.nextInt(adIntervalMax - adIntervalMin + 1) + adIntervalMin;

        if (interstitialAd != null) {
            // The ad shows when the play counter equals this draw or equals the maximum; for
            // example, counter 6 with draw 6 shows it, while counter 6 with draw 5 does not.
            if (AppPreferences.getAdmobInterstitial(this) == adThreshold || AppPreferences.getAdmobInterstitial(this) == adIntervalMax) {
                AppPreferences.setAdmobInterstitial(this, 0);
                // When the ad is ready, playback pauses, the ad shows and the reload is left to
                // onAdClosed; when it is not ready, a new request goes out and the station loads
                // now without an ad.
                if (interstitialAd.isLoaded()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    interstitialAd.show();
                    return;
                } else {
                    requestInterstitialAd();
                }
            }
        }
        pendingReload = true;
        getLoaderManager().initLoader(0, Bundle.EMPTY, this);
    }

    /**
     * Loads the page at streamUrl in a WebView that is never added to the layout, injects script
     * to start its video, and hands the first video source it reports to playStream.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void playYoutubeVideo() {
        if (cursorLoaded && serviceBound) {
            progressBar.setVisibility(View.VISIBLE);

            ejectButton.setImageResource(R.drawable.ic_player_eject);

            webView = new WebView(this);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // A failed load is treated as a playback error; the dialog check in
                    // onPlaybackError keeps repeated errors from stacking dialogs.
                    onPlaybackError();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // After the page loads, the script takes the first video element, calls play()
                    // and dispatches a synthetic click on the first element with the thumbnail
                    // classes; when no video element exists it only logs.
                    String code = "javascript:";
                    code += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    code += "if (_ytrp_html5_video !== undefined) {";
                    code += "console.log('video element found starting to load');";
                    code += "_ytrp_html5_video.play();";
                    code += "var elem = document.getElementsByClassName('ytp-thumbnail html5-stop-propagation')[0];";
                    code += "event = document.createEvent( 'HTMLEvents' );";
                    code += "event.initEvent( 'click', true, true );";
                    code += "elem.dispatchEvent( event );";
                    code += "} else {";
                    code += "console.log('_ytrp_html5_video is undefined');";
                    code += "}";
                    webView.loadUrl(code);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Re-run for every resource the page fetches: once the first video element has
                    // a non-empty currentSrc, that source goes to the bridge, otherwise play() is
                    // tried again.
                    String code = "javascript:";
                    code += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    code += "if (_ytrp_html5_video !== undefined) {";
                    code += "if(_ytrp_html5_video['currentSrc'] != '') {";
                    code += "console.log('currentSrc -> ' + _ytrp_html5_video['currentSrc']);";
                    code += "_VideoEnabledWebView.notifyLinkAppeared(_ytrp_html5_video['currentSrc'])";
                    code += "} else {";
                    code += "console.log('currentSrc is empty');";
                    code += "_ytrp_html5_video.play();";
                    code += "}}";
                    webView.loadUrl(code);
                }
            });
            // Bridge exposed to page script as _VideoEnabledWebView; the name must match the one
            // the injected script calls and the one releaseWebView removes.
            webView.addJavascriptInterface(new Object() {
                private boolean handled = false;

                @JavascriptInterface
                public void notifyLinkAppeared(String link) {
                    // Only the first reported link is used; the calls that follow further resource
                    // loads are dropped.
                    if (!handled) {
                        handled = true;
                        streamUrl = link;
                        // JavascriptInterface methods run on a WebView background thread, so
                        // playback and WebView teardown are posted to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                playStream();
                                releaseWebView();
                            }
                        });
                    }
                }
            }, "_VideoEnabledWebView");
            // The station URL itself is loaded as the page.
            webView.loadUrl(streamUrl);
        }
    }

    private void releaseWebView() {
        // A link reported after onDestroy finds the WebView released already.
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.removeJavascriptInterface("_VideoEnabledWebView");
            // Loading an empty document replaces the page, so its script and media stop before
            // destroy.
            webView.loadData("", "text/html", "UTF-8");
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Starts the service on the current streamUrl only when cursor and service are both ready, and
     * only if a reload was requested or the service plays a different station id; reopening the
     * screen for the station already playing keeps that playback and only shows the eject icon.
     */
    private void playStream() {
        if (cursorLoaded && serviceBound) {
            if (pendingReload || radioService.getCurrentStationId() != stationId) {
                pendingReload = false;
                progressBar.setVisibility(View.VISIBLE);
                sourceType = "1"; // if redirect changed source type
                radioService.stop();
                radioService.play(stationId, streamUrl, title, serverId);
                ejectButton.setImageResource(R.drawable.ic_player_eject);
            } else {
                ejectButton.setImageResource(R.drawable.ic_player_eject);
            }
        }
    }


    /**
     * Called by the service when playback fails and by the WebView on a load error.
     */
    @Override
    public void onPlaybackError() {
        ejectButton.setImageResource(R.drawable.ic_player_play);
        progressBar.setVisibility(View.GONE);

        this.radioService.stop();
        int titleId, messageId;
        // With a network, the first failure reports the server down and shows the generic message,
        // while a station already marked down only gets the message saying so; without a network
        // nothing is reported.
        if (ZalunuApplication.isNetworkAvailable(this)) {
            if (reportedAsDown) {
                titleId = R.string.cannot_load_radio;
                messageId = R.string.station_reported_as_down;
            } else {
                ServerStatusReporter.markAsDown(stationId, serverId, this,
                        ((ZalunuApplication) getApplication()).getRequestQueue());
                titleId = R.string.cannot_load_radio;
                messageId = R.string.radio_cannot_be_loaded;
            }
        } else {
            titleId = R.string.error;
            messageId = R.string.could_not_connect_to_server;
        }
        // At most one error dialog shows at a time; a new one is built only if none exists or the
        // last one was dismissed.
        if (errorDialog == null || !errorDialog.isShowing()) {
            errorDialog = new AlertDialog.Builder(this)
                    .setTitle(titleId)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog closes the whole screen.
                            finish();
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onPlayerPrepared(MediaPlayer mediaPlayer) {
        // Each prepared stream adds one to the ad counter that onStationLoaded compares with its
        // threshold.
        AppPreferences.setAdmobInterstitial(this, AppPreferences.getAdmobInterstitial(this) + 1);
        ejectButton.setImageResource(R.drawable.ic_player_eject);
        progressBar.setVisibility(View.GONE);
        this.mediaPlayer = mediaPlayer;
        startVisualizer();
        // A station that was marked down is reported up again once its stream prepares.
        if (reportedAsDown) {
            ServerStatusReporter.markAsUp(stationId, serverId, this,
                    ((ZalunuApplication) getApplication()).getRequestQueue());
        }
    }

    /**
     * The visualizer starts only with RECORD_AUDIO granted; otherwise the permission is requested
     * with code 2 and onRequestPermissionsResult retries.
     */
    private void startVisualizer() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 2);
        } else {
            initAudioEffect();
            startVisualizerView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // Granting retries startVisualizer; denying, or the empty result of a cancelled
                // request, closes the whole screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVisualizer();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Adds two renderers to the view in order, a wide blue one and a thinner purple one, each
     * drawn with alpha 200 of 255.
     */
    private void createVisualizerLayers() {
        Paint barPaint = new Paint();
        barPaint.setStrokeWidth(50f);
        barPaint.setAntiAlias(true);
        barPaint.setColor(Color.argb(200, 56, 138, 252));
        VisualizerRenderer barRenderer = new VisualizerRenderer(16, barPaint, false);
        visualizerView.addRenderer(barRenderer);
        Paint lineBarPaint = new Paint();
        lineBarPaint.setStrokeWidth(12f);
        lineBarPaint.setAntiAlias(true);
        lineBarPaint.setColor(Color.argb(200, 181, 111, 233));
        VisualizerRenderer lineBarRenderer = new VisualizerRenderer(4, lineBarPaint, true);
        visualizerView.addRenderer(lineBarRenderer);
    }

    /**
     * Releases the view only if initAudioEffect created a visualizer player.
     */
    private void stopVisualizer() {
        if (visualizerMediaPlayer != null) {
            visualizerView.release();
        }
    }

    /**
     * Creates the visualizer player only when VisualizerHelper reports support and a player is
     * known.
     */
    private void initAudioEffect() {
        if (VisualizerHelper.isSupported(this) && mediaPlayer != null) {
            visualizerMediaPlayer = VisualizerHelper.create(this, mediaPlayer);
        }
    }

    /**
     * Links the view to the current player and adds its renderers; without a player nothing
     * happens.
     */
    private void startVisualizerView() {
        if (mediaPlayer != null) {
            visualizerView.linkMediaPlayer(mediaPlayer);
            Log.d("RadioLog ", "initVisualiser, mediaPlayer not null");
            createVisualizerLayers();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eject_button:
                if (radioService != null) {
                    // A station id above -1 from the service counts as active playback, so the
                    // button stops it; otherwise it restarts the current station from streamUrl.
                    if (radioService.getCurrentStationId() > -1) {
                        userStopped = true;
                        InterstitialAds.maybeShowAdSecondary(this);
                        radioService.stop();
                        ejectButton.setImageResource(R.drawable.ic_player_play);
                    } else {
                        userStopped = false;
                        progressBar.setVisibility(View.VISIBLE);
                        radioService.stop();
                        radioService.play(stationId, streamUrl, title, serverId);
                        ejectButton.setImageResource(R.drawable.ic_player_eject);
                    }
                }
                break;

            case R.id.favorite_button:
                ContentValues contentValues = new ContentValues();
                // Writes the inverted flag and clears is_synced to mark the row unsynced before a
                // refresh is requested; the icon is not changed here but when the loader delivers
                // the updated row.
                contentValues.put("is_favorite", isFavorite ? 0 : 1);
                contentValues.put("is_synced", 0);
                getContentResolver().update(RadioContract.StationUris.getUriForId(stationId), contentValues, null, null);
                StationSyncAdapter.requestRefresh(this, false, false);
                break;

            case R.id.share_button:
                showShareDialog();
                break;

            case R.id.gift_button: {
                openAppOfTheDay(1);
                break;
            }
            default:
                // Any other id is passed to StationActivity's handler.
                super.onClick(v);
        }
    }


    /**
     * Bounds for the random ad threshold drawn in onStationLoaded.
     */
    int adIntervalMax = 7;
    int adIntervalMin = 5;
    Random random = new Random();

    /**
     * The interstitial is created and requested only when AppPreferences.canShowAds returns false;
     * otherwise interstitialAd stays null and onStationLoaded skips its ad step.
     */
    public void loadInterstitialAd() {
        if (!AppPreferences.canShowAds(getApplicationContext())) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    // After the ad closes, a new one is requested for next time and the station is
                    // reloaded with pendingReload set, completing the switch that onStationLoaded
                    // left for this callback.
                    requestInterstitialAd();
                    if (getLoaderManager() != null) {
                        pendingReload = true;
                        getLoaderManager().initLoader(0, Bundle.EMPTY, RadioStationActivity.this);
                    }
                }
            });
            requestInterstitialAd();
        }
    }

    private void requestInterstitialAd() {
        // Uses the same canShowAds check as loadInterstitialAd, the only place that creates
        // interstitialAd.
        if (!AppPreferences.canShowAds(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
