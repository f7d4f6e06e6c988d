/*
 * Drives the TV screen end to end under Robolectric against a local StationServer. open() runs the
 * splash screen, the requested first sync and the main screen on its first call, then taps a TV
 * and follows the TvStationActivity this starts. The helpers wait on the main looper for playback,
 * alert dialogs or a loaded page. The PageView shadow records the WebView that loaded last, so
 * tests can call its JavaScript bridge from another thread, as a page script does. The assertions
 * cover the play controls, page and external sources, the up and down reports the server receives,
 * sharing, the gift link, favourites and switching TVs inside the screen.
 */
package com.telnovo.onlineradioapp.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android_support.RadioContract;

import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.activities.MainActivity;
import com.telnovo.onlineradioapp.activities.SplashActivity;
import com.telnovo.onlineradioapp.activities.TvStationActivity;
import com.telnovo.onlineradioapp.custom.ZalunuActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import androidhost.AndroidHost;
import io.vov.vitamio.widget.VideoView;
import stationserver.StationServer;

/** The TV screen, opened from the main screen's TV list, plays each source type of the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerFragmentTest.PageView.class)
public class VideoPlayerFragmentTest {

    /** Remembers the WebView that loaded a page last, whose bridge the page's script calls. */
    @Implements(WebView.class)
    public static class PageView extends ShadowWebView {
        /**
         * Static, so a wait in a test can read it; startServer clears it, so a page from an
         * earlier test never satisfies that wait.
         */
        static PageView last;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The super call keeps ShadowWebView's record of the URL, which getLastLoadedUrl reads
            // later.
            super.loadUrl(url);
            last = this;
        }
    }

    private StationServer server;
    /**
     * Stays null until the first open call; later calls in the same test tap on this main screen
     * again without a new splash or sync.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = AndroidHost.startServer();
        PageView.last = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the named TV on the main screen's TV tab; the app's first start comes first. */
    private TvStationActivity open(String name) {
        if (main == null) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The sync that the splash requested runs here, so the main screen has stations to
            // list.
            AndroidHost.runRequestedSync();
            main = AndroidHost.followStartedActivity(splash);
            ((ZalunuActionBar) main.findViewById(R.id.action_bar)).selectTab(2);
            // Runs the tasks posted by the tab switch before the grid is searched.
            idle();
        }
        tap(main, name);
        // The tap starts TvStationActivity; it is built and shown from the intent.
        return AndroidHost.followStartedActivity(main);
    }

    /** Taps the row of the named station in the activity's station grid, once it shows. */
    private static void tap(Activity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.gridViewStation);
        // A one-element array lets the lambda pass the found row out.
        View[] row = new View[1];
        AndroidHost.idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.station_name_text_view);
                // The last matching child wins if a name shows twice; idleUntil gives up after 20
                // seconds.
                if (name.equals(text.getText().toString())) {
                    row[0] = grid.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(Activity tv, int id) {
        return shadowOf(((ImageView) tv.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The player plays a stream with a video track: the eject icon shows, the video size sets its height. */
    private static VideoView playing(Activity tv) {
        VideoView video = (VideoView) tv.findViewById(R.id.video_view);
        AndroidHost.idleUntil(video::isPlaying);
        assertEquals(R.drawable.ic_player_eject, icon(tv, R.id.eject_button));
        assertTrue(video.getMeasuredWidth() > 0);
        // The height follows a 1280 by 720 frame with integer division: a width of 1080 gives 1080
        // * 720 / 1280 = 607.
        assertEquals(video.getMeasuredWidth() * 720 / 1280, tv.findViewById(R.id.player_frame).getLayoutParams().height);
        return video;
    }

    private void failsWith(int message) {
        // Both checks are needed: a dialog can exist before it is shown.
        AndroidHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Calls the page's bridge as its script does, from a thread of the WebView. */
    private static void script(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        // The bridge is called off the main thread, as WebView calls it; join makes the call
        // complete before the test moves on.
        thread.start();
        thread.join();
    }

    private static VideoPlayerFragment.WebVideoBridge bridge() {
        // The name the page script uses to reach the bridge.
        return (VideoPlayerFragment.WebVideoBridge) PageView.last.getJavascriptInterface("_VideoEnabledWebView");
    }

    @Test
    public void directStreamEjectStopsAndRestartsAndATapShowsTheButtonsFor3s() {
        TvStationActivity tv = open("News 24 TV");
        VideoView video = playing(tv);
        tv.findViewById(R.id.eject_button).performClick();
        // The first tap stops playback and turns the icon to play; the second tap starts the
        // stream again.
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.ic_player_play, icon(tv, R.id.eject_button));
        tv.findViewById(R.id.eject_button).performClick();
        playing(tv);

        ViewGroup player = (ViewGroup) video.getParent();
        // A down and an up at the same point 10 ms apart make a tap on the player frame.
        player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        View buttons = tv.findViewById(R.id.three_buttons_container);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, buttons.getVisibility());
        // The buttons hide once three seconds pass on the looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, buttons.getVisibility());
    }

    @Test
    public void androidUrlDocumentNamesTheStreamThatPlays() {
        // playing() holds all the checks: the stream resolved from the document must play with its
        // video size.
        playing(open("Sport Channel"));
    }

    @Test
    public void youTubeVideoInfoStreamPlaysAndPauseKeepsThePosition() {
        TvStationActivity tv = open("Kids Tube");
        VideoView video = playing(tv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tv.findViewById(R.id.eject_button).performClick();
        long position = video.getCurrentPosition();
        assertFalse(video.isPlaying());
        // Five seconds of playback give a position of at least 5000 ms before the pause.
        assertTrue(position >= 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tv.findViewById(R.id.eject_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The five paused seconds do not advance the position; one second after resuming adds
        // exactly 1000 ms.
        assertEquals(position + 1000, video.getCurrentPosition());
    }

    @Test
    public void pageLinkFromTheBridgePlaysAndItsFailureReportEndsInTheError() throws Exception {
        TvStationActivity tv = open("Music Page TV");
        AndroidHost.idleUntil(() -> PageView.last != null);
        assertEquals(server.getBaseUrl() + "/pages/music_tv.html", PageView.last.getLastLoadedUrl());
        // The page reports its stream link through the bridge, and that link must then play.
        script(() -> bridge().notifyLinkAppeared(server.getBaseUrl() + "/streams/music_tv.mp4"));
        playing(tv);

        // Cleared so the wait below sees only the page of the reopened screen.
        PageView.last = null;
        open("Music Page TV");
        AndroidHost.idleUntil(() -> PageView.last != null);
        script(() -> bridge().notifyLoadingFailed());
        failsWith(R.string.radio_cannot_be_loaded);
        AndroidHost.idleUntil(() -> server.getReports().size() == 1);
        // A page failure reports the station, 204, as down.
        assertEquals(Map.of("station_id", "204", "is_down", "1"), server.getReports().get(0));
    }

    @Test
    public void pageFailureReportedAfterAnotherTvReplacedThePlayerIsDropped() throws Exception {
        TvStationActivity tv = open("Music Page TV");
        AndroidHost.idleUntil(() -> PageView.last != null);
        // The first page's bridge is kept so it can report after its player has been replaced.
        VideoPlayerFragment.WebVideoBridge page = bridge();
        tap(tv, "News 24 TV");
        idle();
        // The late failure from the replaced page shows no error; the new TV plays and nothing is
        // reported.
        script(page::notifyLoadingFailed);
        playing(tv);
        assertTrue(server.getReports().isEmpty());
    }

    @Test
    public void externalSourceOpensInAnotherAppAndTheScreenFinishes() {
        TvStationActivity tv = open("Hollywood TV");
        // An external source starts a VIEW intent for the page and finishes the screen.
        AndroidHost.idleUntil(tv::isFinishing);
        Intent intent = shadowOf(tv).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseUrl() + "/pages/external.html", intent.getDataString());
    }

    @Test
    public void deadStationIsReportedDownOnceAndAFlaggedStationThatPlaysUp() {
        // Marks the station with the news24 logo as reported down in the station list the server
        // sends.
        server.setStations(server.getStations().replace("news24.png\", \"station_reported_down\": 0",
                "news24.png\", \"station_reported_down\": 1"));
        TvStationActivity tv = open("Cologne Night TV");
        failsWith(R.string.radio_cannot_be_loaded);
        // Confirming the error dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(tv.isFinishing());
        AndroidHost.idleUntil(() -> server.getReports().size() == 1);
        open("Cologne Night TV");
        // The second attempt shows the reported-down message instead of the load error.
        failsWith(R.string.station_reported_as_down);
        playing(open("News 24 TV"));
        AndroidHost.idleUntil(() -> server.getReports().size() > 1);
        // The dead station is reported down only once, and the flagged News 24 (201) plays and is
        // reported up.
        assertEquals(Arrays.asList(Map.of("station_id", "206", "is_down", "1"),
                Map.of("station_id", "201", "is_down", "0")), server.getReports());
    }

    @Test
    public void shareAndGiftActAndATvPickedBelowReplacesThePlayerWhoseFavouriteItSets() {
        TvStationActivity tv = open("News 24 TV");
        playing(tv);
        tv.findViewById(R.id.share_button).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        // Sharing offers Facebook and Twitter in a dialog.
        assertArrayEquals(new CharSequence[] {"Facebook", "Twitter"}, shadowOf(share).getItems());
        tv.findViewById(R.id.gift_button).performClick();
        assertEquals("http://onelink.to/appoftheday1", shadowOf(tv).getNextStartedActivity().getDataString());

        // A TV tapped in the screen's own grid replaces the player and its title.
        tap(tv, "Sport Channel");
        idle();
        playing(tv);
        assertEquals("Sport Channel", ((TextView) tv.findViewById(R.id.title)).getText().toString());
        tv.findViewById(R.id.favorite_button).performClick();
        Cursor favourites = tv.getContentResolver().query(RadioContract.StationUris.getFavoritesUri(), null, null, null, null);
        assertTrue(favourites.moveToFirst());
        assertEquals("Sport Channel", favourites.getString(favourites.getColumnIndex("name")));
        // Only the TV now in the player became a favourite.
        assertEquals(1, favourites.getCount());
        // the resolved stream, stopped after the favourite's row came back, plays again
        AndroidHost.idleUntil(() -> icon(tv, R.id.favorite_button) == R.drawable.ic_player_in_favorite);
        // The first tap stops the stream and the second starts it again.
        tv.findViewById(R.id.eject_button).performClick();
        tv.findViewById(R.id.eject_button).performClick();
        playing(tv);
    }
}
