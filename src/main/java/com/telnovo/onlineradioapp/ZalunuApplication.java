/*
 * Application singleton. onCreate records the instance for getInstance and applies the stored
 * language. The request queue and image loader are built on first use, and dpToPx relies on
 * display metrics captured from an activity. Station selections per type live in an in-memory map
 * keyed by the type segment of a station URI.
 */
package com.telnovo.onlineradioapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import android_support.AppPreferences;
import android_support.BitmapLruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the app-wide request queue, image loader, display metrics and the selected station of each
 * station type.
 */
public class ZalunuApplication extends Application {

    /**
     * Default-preferences key of the server setting: a base URL that every request of the queue is
     * sent to, path and query kept. Empty, the default, leaves the code's URLs as they are.
     */
    public static final String SERVER_URL_KEY = "server_url";

    /**
     * Set in onCreate; null until the application has been created.
     */
    private static ZalunuApplication instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private DisplayMetrics displayMetrics;
    /**
     * In memory only, so selections are lost when the process ends.
     */
    private final Map<String, Long> selectedStationIds = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        init(this);
    }

    public static ZalunuApplication getInstance() {
        return instance;
    }

    /**
     * Applies the stored language to the resources of the given context.
     */
    public static void init(Context context) {
        Locale locale = new Locale(AppPreferences.getCurrentLanguageCode(context));
        Locale.setDefault(locale);
        // The current configuration is copied, so only the locale changes before it is written
        // back.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network counts as unavailable, and so does one that exists but is not yet
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * Item 0 is Facebook and item 1 Twitter.
     */
    public static AlertDialog createShareDialog(Activity activity, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setItems(R.array.share_options, listener)
                .create();
    }

    /**
     * synchronized, so concurrent first calls build only one queue. The server setting is read
     * once, when the queue is built; a later change reaches requests only after the process
     * restarts.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            final String server = PreferenceManager.getDefaultSharedPreferences(this).getString(SERVER_URL_KEY, "");
            // With no server set, the stack gets a null rewriter and URLs pass through unchanged.
            HurlStack.UrlRewriter rewriter = TextUtils.isEmpty(server) ? null : new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    Uri uri = Uri.parse(originalUrl);
                    String query = uri.getEncodedQuery();
                    // The scheme and host of the original URL are dropped. Example: base B with an
                    // original path /api/list and query x=1 gives B + "/api/list?x=1". The base is
                    // concatenated as is, so a trailing slash on it gives a doubled slash.
                    return server + uri.getEncodedPath() + (query == null ? "" : "?" + query);
                }
            };
            requestQueue = Volley.newRequestQueue(this, new HurlStack(rewriter));
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The loader shares the request queue, so image requests are rewritten to the server
            // setting too.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        }
        return imageLoader;
    }

    /**
     * The station type is the segment after "type" in the URI; URIs without one have no selection
     * (-1).
     */
    public long getSelectedStationId(Uri uri) {
        // Example: segments [stations, type, Radio] give typeIndex 1 and the lookup key "Radio". A
        // path ending in "type" has no next segment, and a type with no stored selection finds
        // null; both give -1.
        List<String> segments = uri.getPathSegments();
        int typeIndex = segments.indexOf("type");
        Long id = typeIndex >= 0 && typeIndex + 1 < segments.size()
                ? selectedStationIds.get(segments.get(typeIndex + 1)) : null;
        return id == null ? -1 : id;
    }

    public void setSelectedStationId(String type, long id) {
        selectedStationIds.put(type, id);
    }

    public void attachActivity(Activity activity) {
        // Only the display metrics are taken from the activity. This must run before dpToPx,
        // because displayMetrics is null until then.
        initDisplayMetrics(activity);
    }

    public void initDisplayMetrics(Activity activity) {
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public int dpToPx(int dp) {
        // Example: 16 dp at density 1.5 gives 24 px, and at 2.625 gives 42 px after rounding.
        return Math.round(dp * displayMetrics.density);
    }
}
