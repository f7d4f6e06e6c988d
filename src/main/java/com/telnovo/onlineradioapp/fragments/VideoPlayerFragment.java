/*
 * Plays the media of one station row inside a fragment. A CursorLoader reads the row for the
 * stored id, readVideoCursor takes its url, favorite and server-status columns, and startPlayback
 * picks a route from source_type: play the URL in the Vitamio VideoView, resolve it with a Volley
 * request first, pull a video source from a web page through a hidden WebView or a YouTube lookup,
 * or hand it to another app. Routes that reach a playable URL end in playDirectUrl, and failures
 * end in onPlaybackError, which may report the server as down and tell the host activity. The
 * fields playing, videoUrl, sourceType and savedProgress are shared by lifecycle callbacks, touch
 * and click handlers and network callbacks, and onStop clears videoUrl so the next load result
 * starts playback again.
 */
package com.telnovo.onlineradioapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import android_support.AppPreferences;
import android_support.RadioContract;
import android_support.AndroidUrlRequest;
import android_support.YouTubeVideoInfoRequest;
import android_support.ServerStatusReporter;
import android_support.StationSyncAdapter;
import android_support.Logger;
import android_support.VolumeKnobView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object that it casts to
 * Cursor; the VideoView listeners route media events back into this class.
 */
public class VideoPlayerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, View.OnTouchListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Used both as the argument key set by newInstance and as a saved-state key.
     */
    private static final String ID_KEY = "id";
    private static final String CURRENT_PROGRESS_KEY = "currentProgress";
    private static final String IS_PLAYING_KEY = "isPlaying";
    private static final int SINGLE_LOADER_ID = 0;
    /**
     * Intended play state; a fresh fragment starts true, and onStop restores it after stopVideo
     * clears it.
     */
    private boolean playing;
    private long videoId;
    /**
     * Null or empty means no URL has been taken yet; readVideoCursor only adopts the row's url
     * then, and resolution later replaces it with the resolved stream URL.
     */
    private String videoUrl;
    /**
     * Holds "1" to "4" to select the route in startPlayback; playDirectUrl rewrites it to "1".
     */
    private String sourceType;
    private boolean favorite;
    private String serverId;
    /**
     * Read from the row and decides between markAsDown in onPlaybackError and markAsUp in
     * onPrepared.
     */
    private boolean reportedAsDown;
    private ProgressBar loadingProgress;
    private VideoView videoView;
    private View threeButtonsContainer;
    private VideoPlayerCallbacks callbacks;
    private ImageView favoriteButton;
    private ImageView ejectButton;
    /**
     * Bound to the thread that constructs the fragment and used only to delay hiding the controls.
     */
    private Handler handler = new Handler();
    private WebView webView;
    /**
     * Set only in playWebVideo and not cleared afterwards; while true, eject and touch pause and
     * resume the player in place instead of rerunning the whole route.
     */
    private boolean isYoutube;
    /**
     * Playback position used to resume a YouTube stream; it is written on pause, stop and save,
     * and read only when isYoutube is set.
     */
    private long savedProgress;

    /**
     * The id goes into the arguments, and onCreate reads it from there only when there is no saved
     * state.
     */
    public static VideoPlayerFragment newInstance(long videoId) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putLong(ID_KEY, videoId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks are set only when the activity implements the interface; otherwise each callback
     * call below is skipped by its null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof VideoPlayerCallbacks) {
            callbacks = (VideoPlayerCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * Dereferences videoView and ejectButton, so it must run while the view exists.
     */
    public void stopVideo() {
        playing = false;
        videoView.stopPlayback();

        // Only the web-page route creates a WebView; the YouTube lookup route never does, and it
        // ends with sourceType rewritten to "1" anyway.
        if ("3".equals(sourceType) && webView != null) {
            releaseWebView();
        }

        ejectButton.setImageResource(R.drawable.ic_player_play);
    }

    /**
     * Restored state takes priority over the arguments; a fresh fragment starts in the playing
     * state with savedProgress left at 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getLong(ID_KEY);
            playing = savedInstanceState.getBoolean(IS_PLAYING_KEY);
            savedProgress = savedInstanceState.getLong(CURRENT_PROGRESS_KEY);
        } else {
            videoId = getArguments().getLong(ID_KEY);
            playing = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the loader already exists, initLoader reuses it and delivers its last cursor again,
        // so readVideoCursor runs after each start.
        getLoaderManager().initLoader(SINGLE_LOADER_ID, Bundle.EMPTY, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // stopVideo sets playing to false, so the value is saved first and restored afterwards.
        boolean oldPlaying = playing;
        // A playing YouTube video resumes from here (playDirectUrl).
        if (videoView.isPlaying()) {
            savedProgress = videoView.getCurrentPosition();
        }
        stopVideo();
        // With videoUrl cleared, the next readVideoCursor takes the row's url and source_type
        // again and restarts playback if playing was true.
        videoUrl = null;
        playing = oldPlaying; // keep the play status
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(ID_KEY, videoId);
        outState.putBoolean(IS_PLAYING_KEY, playing);
        if (videoView != null && videoView.isPlaying()) {
            savedProgress = videoView.getCurrentPosition();
        }
        outState.putLong(CURRENT_PROGRESS_KEY, savedProgress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProgress = (ProgressBar) view.findViewById(R.id.video_loading_progress);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        threeButtonsContainer = view.findViewById(R.id.three_buttons_container);

        videoView.setOnPreparedListener(this);
        videoView.setOnTouchListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnVideoSizeChangedListener(this);

        favoriteButton = (ImageView) view.findViewById(R.id.favorite_button);
        favoriteButton.setOnClickListener(this);
        ejectButton = (ImageView) view.findViewById(R.id.eject_button);
        ejectButton.setOnClickListener(this);

        FrameLayout volumeCroller = (FrameLayout) view.findViewById(R.id.crollerVolumeButton);
        ZalunuApplication app = ZalunuApplication.getInstance();
        // Runs before the dpToPx calls that size the knob.
        app.initDisplayMetrics(getActivity());
        volumeCroller.addView(new VolumeKnobView(getActivity(), R.drawable.stator, R.drawable.rotoron, R.drawable.rotoroff, app.dpToPx(100), app.dpToPx(100)));

        view.findViewById(R.id.share_button).setOnClickListener(this);
        view.findViewById(R.id.gift_button).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
        videoView = null;
        threeButtonsContainer = null;
        favoriteButton = null;
        ejectButton = null;
        loadingProgress = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!playing && !TextUtils.isEmpty(videoUrl)) {
            if (isYoutube) {
                videoView.start();
                playing = true;

                ejectButton.setImageResource(R.drawable.ic_player_eject);
            } else {
                startPlayback();
            }
        }

        switch (threeButtonsContainer.getVisibility()) {
            case View.INVISIBLE:
            case View.GONE:
                threeButtonsContainer.setVisibility(View.VISIBLE);
                // Showing the controls schedules them to hide after 3000 ms; hiding them by hand
                // cancels that pending hide.
                handler.postDelayed(hideControlsRunnable, 3000);
                break;
            case View.VISIBLE:
                threeButtonsContainer.setVisibility(View.GONE);
                handler.removeCallbacks(hideControlsRunnable);
                break;
        }
        videoView.performClick();
        // Returns false so the touch event is not consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eject_button:
                if (playing) {
                    if (isYoutube) {
                        videoView.pause();
                        savedProgress = videoView.getCurrentPosition();
                        playing = false;

                        ejectButton.setImageResource(R.drawable.ic_player_play);
                    } else {
                        stopVideo();
                    }

                    if (callbacks != null) {
                        callbacks.onPauseRequested();
                    }
                } else {
                    if (isYoutube) {
                        videoView.start();
                        playing = true;

                        ejectButton.setImageResource(R.drawable.ic_player_eject);
                    } else {
                        startPlayback();
                    }

                    if (callbacks != null) {
                        callbacks.onPlayRequested();
                    }
                }
                break;
            case R.id.favorite_button:
                // Writes the flipped favorite flag, for example 0 when the row is a favorite,
                // marks the row unsynced, then requests a sync; the button image is not changed
                // here, since readVideoCursor sets it from the row.
                ContentValues values = new ContentValues();
                values.put("is_favorite", favorite ? 0 : 1);
                values.put("is_synced", 0);
                getActivity().getContentResolver().update(RadioContract.StationUris.getUriForId(videoId), values, null, null);
                StationSyncAdapter.requestRefresh(getActivity(), false, false);
                break;
            case R.id.share_button:
                if (callbacks != null) {
                    callbacks.onShareRequested();
                }
                break;
            case R.id.gift_button:
                if (callbacks != null) {
                    // This fragment always asks for panel 0.
                    callbacks.onPanelRequested(0);
                }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        loadingProgress.setVisibility(View.GONE);
        onPlaybackError();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the single row URI for videoId with all columns and no selection.
        return new CursorLoader(getActivity(), RadioContract.StationUris.getUriForId(videoId), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        readVideoCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Runs on each load result. It refreshes favorite and server status every time but starts
     * playback only when no URL is held yet. An empty cursor changes nothing.
     */
    public void readVideoCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursor.moveToFirst()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            favorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) > 0;
            serverId = cursor.getString(cursor.getColumnIndex("server_id"));
            reportedAsDown = cursor.getInt(cursor.getColumnIndex("reported_as_down")) > 0;

            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = url;
                sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
                // When the user had stopped play before onStop, the stored URL is kept but the UI
                // is put in its stopped state instead of playing.
                if (playing) {
                    startPlayback();
                } else {
                    stopVideo();
                }
            }

            if (favorite) {
                favoriteButton.setImageResource(R.drawable.ic_player_in_favorite);
            } else {
                favoriteButton.setImageResource(R.drawable.ic_player_not_in_favorite);
            }
        }
    }

    /**
     * Counts each start in a preference, for example a stored 4 becomes 5, then shows the spinner
     * until a size report or an error hides it; any other source_type shows the spinner and starts
     * nothing.
     */
    private void startPlayback() {
        int interstitialCount = AppPreferences.getAdmobInterstitial(getActivity());
        AppPreferences.setAdmobInterstitial(getActivity(), ++interstitialCount);
        loadingProgress.setVisibility(View.VISIBLE);
        if ("1".equals(sourceType)) {
            playDirectUrl();
        } else if ("2".equals(sourceType)) {
            resolveAndPlay();
        } else if ("3".equals(sourceType)) {
            playWebVideo();
        } else if ("4".equals(sourceType)) {
            openInExternalApp();
        }
    }

    /**
     * Hands the raw URL to whichever app handles ACTION_VIEW and finishes the host activity.
     */
    private void openInExternalApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(videoUrl));
        startActivity(intent);

        getActivity().finish();
    }

    private void playDirectUrl() {
        // The resolved URL is now a direct stream. Later restarts play it without resolving again,
        // until the next start reads the row's url and source_type again.
        sourceType = "1";

        // The network check is skipped when the fragment is detached.
        if (getActivity() != null && !ZalunuApplication.isNetworkAvailable(getActivity())) {
            // there is no connection
            onPlaybackError();
            return;
        }

        // Stops any current stream before setting the new URI; with the view gone, only the state
        // and button are updated.
        if (videoView != null) {
            if (videoView.isPlaying())
                videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(videoUrl));
            // The seek applies only to YouTube streams with a stored position above 0, so other
            // types restart from the beginning.
            if (isYoutube)
                if (savedProgress > 0)
                    videoView.seekTo(savedProgress);
            videoView.start();

        }
        playing = true;

        if (ejectButton != null)
            ejectButton.setImageResource(R.drawable.ic_player_eject);
    }

    /**
     * Sends the stored URL to AndroidUrlRequest and treats the response body as the stream URL; a
     * request failure goes to onPlaybackError.
     */
    private void resolveAndPlay() {
        AndroidUrlRequest request = new AndroidUrlRequest(videoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onUrlResolved(response);
            }

            // A plain method on the anonymous listener, reachable only from onResponse.
            public void onUrlResolved(String url) {
                videoUrl = url;
                playDirectUrl();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onPlaybackError();
            }
        });

        ((ZalunuApplication) getActivity().getApplication()).getRequestQueue().add(request);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void playWebVideo() {
        // Any URL containing one of these host strings takes the lookup branch; every other URL is
        // loaded as a page.
        if (videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be") || videoUrl.contains("youtube.googleapis.com")) {
            isYoutube = true;

            // The info URL is built from the page URL, and the response string is played as the
            // stream URL, as in resolveAndPlay.
            YouTubeVideoInfoRequest videoInfoRequest = new YouTubeVideoInfoRequest(YouTubeVideoInfoRequest.buildVideoInfoUrl(videoUrl), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    onUrlResolved(response);
                }

                public void onUrlResolved(String url) {
                    videoUrl = url;
                    playDirectUrl();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onPlaybackError();
                }
            });

            ((ZalunuApplication) getActivity().getApplication()).getRequestQueue().add(videoInfoRequest);
        } else {
            // The WebView is not added to the layout; it only loads the page so its scripts can
            // produce a video source.
            webView = new WebView(getActivity());

            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    onPlaybackError();
                }


                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String js = "javascript:";
                    js += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video !== undefined) {";
                    js += "_ytrp_html5_video.play();";
                    js += "} else {";
                    js += "}";
                    webView.loadUrl(js);
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    String js = "javascript:";
                    js += "_ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video !== undefined) {";
                    js += "if(_ytrp_html5_video['currentSrc'] != '') {";
                    js += "_VideoEnabledWebView.notifyLinkAppeared(_ytrp_html5_video['currentSrc'])";
                    js += "} else {";
                    js += "_ytrp_html5_video.play();";
                    js += "}";
                    js += "} else {";
                    js += "var screenContainer = document.getElementsByClassName('screen-container')[0];";
                    js += "var screenContent = document.getElementsByClassName('screen-content')[0];";
                    js += "if(screenContainer !== undefined && screenContent !== undefined) {";
                    js += "_VideoEnabledWebView.notifyLoadingFailed()";
                    js += "}";
                    js += "}";
                    Logger.log("NewChannelTest onLoadResource js2  =================   " + js);
                    webView.loadUrl(js);
                }
            });
            // This name must match the object used in the injected scripts and the one removed in
            // releaseWebView.
            webView.addJavascriptInterface(new WebVideoBridge(), "_VideoEnabledWebView");

            webView.loadUrl(videoUrl);
        }
    }

    /**
     * JavaScript calls these methods on a WebView background thread, so each posts its work to the
     * main looper before touching views.
     */
    class WebVideoBridge {

        /**
         * onLoadResource can report the same source many times, so only the first report is acted
         * on.
         */
        private boolean linkNotified = false;

        private WebVideoBridge() {
        }

        @JavascriptInterface
        public void notifyLinkAppeared(String url) {
            if (!linkNotified) {
                linkNotified = true;
                videoUrl = url;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped once the view is destroyed or a stream is already playing; the
                        // WebView is released only after the stream has taken over.
                        if (videoView != null && !videoView.isPlaying()) {
                            playDirectUrl();
                            releaseWebView();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void notifyLoadingFailed() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    releaseWebView();
                    onPlaybackError();
                }
            });
        }
    }

    /**
     * Clearing the client first makes the blank load and destroy run with the default client
     * instead of the handlers above; the null check makes repeat calls do nothing.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView.removeJavascriptInterface("_VideoEnabledWebView");
            webView.loadData("", "text/html", "UTF-8");
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        loadingProgress.setVisibility(View.GONE);
        // a zero width is reported for streams without a video track
        if (callbacks != null && width > 0) {
            callbacks.onVideoScaled(videoView.getMeasuredWidth() * height / width);
        }
    }

    /**
     * Reports the server as down only if the row is not already flagged, and passes the old flag
     * on to the host.
     */
    private void onPlaybackError() {
        // A lookup or page answer can arrive after the view was destroyed or the fragment detached.
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (getActivity() == null) {
            return;
        }
        if (!reportedAsDown) {
            ServerStatusReporter.markAsDown(videoId, serverId, getActivity(), ((ZalunuApplication) getActivity().getApplication()).getRequestQueue());
        }

        if (callbacks != null) {
            callbacks.onPlaybackFailed(reportedAsDown);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (reportedAsDown) {
            ServerStatusReporter.markAsUp(videoId, serverId, getActivity(), ((ZalunuApplication) getActivity().getApplication()).getRequestQueue());
        }
    }

    /**
     * Checks for null because it can run after onDestroyView has cleared the view.
     */
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (threeButtonsContainer != null && threeButtonsContainer.getVisibility() == View.VISIBLE) {
                threeButtonsContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Events for the host activity; each is sent only while an implementing activity is attached.
     */
    public interface VideoPlayerCallbacks {

        /**
         * Receives the player height in pixels that keeps the video's aspect ratio at the view's
         * current width.
         */
        void onVideoScaled(int height);

        void onPlaybackFailed(boolean serverMarkedAsDown);

        void onShareRequested();

        /**
         * Receives the index of the panel to open.
         */
        void onPanelRequested(int currentPanel);

        void onPlayRequested();

        void onPauseRequested();

    }

}
