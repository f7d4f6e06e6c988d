/*
 * Checks the radio screen with the RadioService bound to it: playback and eject, reopening while
 * playing, favourite, volume knob, share and gift, switching from the list below, page and
 * external sources, and down reports for failing or recovering streams. The before step starts the
 * station server and grants RECORD_AUDIO; the after step stops the server and any dead-stream
 * host. A test taps a station in the main screen, binds the service and follows into the radio
 * screen; waitPrepared waits until the service, the eject image and the progress bar agree that
 * the station plays.
 */
package com.telnovo.onlineradioapp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import android_support.RadioContract;
import android_support.StationDownReportRequest;
import android_support.VolumeKnobView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.ZalunuApplication;
import com.telnovo.onlineradioapp.android_visualizer.visualizer.VisualizerView;
import com.telnovo.onlineradioapp.services.RadioService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import io.vov.vitamio.MediaPlayer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import androidhost.AndroidHost;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class RadioStationActivityTest {

    private StationServer server;
    private MainActivity main;
    /**
     * Bound in openRadio before the screen is followed.
     */
    private RadioService service;
    private RadioStationActivity radio;
    /**
     * Local row id of the last tapped station, taken from the grid adapter; waitPrepared and
     * column compare against it.
     */
    private long id;
    /**
     * Stream host made by deadStream; it stays null unless a test creates one.
     */
    private HttpServer host;

    @Before
    public void startServer() throws Exception {
        server = AndroidHost.startServer();
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stopServer() {
        server.stop();
        if (host != null) {
            // A delay of 0 stops the host without waiting for open exchanges to finish.
            host.stop(0);
        }
    }

    /** Gives Silent Valley Radio a stream host that counts the tries and, once the gate is open, answers 404. */
    private AtomicInteger deadStream(CountDownLatch gate) throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            // Counted before the gate, so a try shows up even while its answer is held back.
            tries.incrementAndGet();
            try {
                // With a latch of 0 the answer goes out at once; with 1 it waits until the test
                // counts down.
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        host.start();
        // Rewrites the stream URL in the server's station list text, so the next sync stores the
        // loopback host's address for Silent Valley Radio.
        server.setStations(server.getStations().replace("{base}/streams/silent_valley.aac", "http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + host.getAddress().getPort() + "/silent"));
        return tries;
    }

    /** Starts the app and taps the named radio in the main screen's list. */
    private void tapInMain(String name) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The sync result is not asserted; a failed sync would surface later as a name that tap
        // never finds.
        AndroidHost.runRequestedSync();
        main = AndroidHost.followStartedActivity(splash);
        id = tap(main, name);
    }

    /** Builds the radio screen that the last tap started, with RadioService bound as Android binds it. */
    private void openRadio() {
        service = AndroidHost.bindRadioService();
        radio = AndroidHost.followStartedActivity(main);
    }

    private void play(String name) {
        tapInMain(name);
        openRadio();
        waitPrepared();
    }

    private void waitPrepared() {
        // Playback counts as ready only when the service holds this station, the button shows the
        // eject image and the progress bar is gone; the player must then be playing.
        AndroidHost.idleUntil(() -> service.getCurrentStationId() == id && image(R.id.eject_button) == R.drawable.ic_player_eject
                && radio.findViewById(R.id.radio_progress_bar).getVisibility() == View.GONE);
        assertTrue(service.getPlayer().isPlaying());
    }

    private static long tap(Activity activity, String name) {
        GridView grid = (GridView) activity.findViewById(R.id.gridViewStation);
        // A one-element array lets the lambda store the position it finds.
        int[] at = {-1};
        AndroidHost.idleUntil(() -> {
            // The adapter check sits in the loop condition, so a grid without an adapter reads as
            // not found and the wait goes on.
            for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
                Cursor row = (Cursor) grid.getAdapter().getItem(i);
                // If names repeat, the last matching position is kept.
                if (name.equals(row.getString(row.getColumnIndex("name")))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        grid.getAdapter().getView(at[0], null, grid).performClick();
        // getItemId gives the cursor row id, the same id that the screens pass as stationId.
        return grid.getAdapter().getItemId(at[0]);
    }

    private int image(int viewId) {
        return shadowOf(((ImageView) radio.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private int column(String name) {
        // Queries the tapped station's row; moveToFirst is not checked, so the row must exist.
        try (Cursor row = radio.getContentResolver().query(RadioContract.StationUris.getUriForId(id), null, null, null, null)) {
            row.moveToFirst();
            return row.getInt(row.getColumnIndex(name));
        }
    }

    /**
     * Reads a private field from the class that declares it, which may be a superclass of the
     * owner's runtime class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void assertLinked() throws Exception {
        VisualizerView view = (VisualizerView) radio.findViewById(R.id.visualizerView);
        // Linked means that the view's private Visualizer field is set and enabled.
        assertTrue(((Visualizer) field(view, VisualizerView.class, "visualizer")).getEnabled());
    }

    private void assertDialog(int title, int message) {
        // Compares against the localized strings, so the check holds in whichever language the
        // resources use.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(radio.getString(title), dialog.getTitle().toString());
        assertEquals(radio.getString(message), dialog.getMessage().toString());
    }

    @Test
    public void radioPlaysWithVisualizerAndLogoAndEjectStopsAndRestarts() throws Exception {
        play("Berlin Pop Radio");
        assertLinked();
        // the server's 64 px logo is smaller than the 100 dp box: it keeps its own size
        ImageView logo = (ImageView) radio.findViewById(R.id.radio_logo_image_view);
        // the image loader hands out its answers 100 ms late
        AndroidHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logo.getDrawable() != null;
        });
        // The layout params take the logo's own 64 px in both directions.
        assertEquals(64, logo.getLayoutParams().width);
        assertEquals(64, logo.getLayoutParams().height);

        // Eject clears the service's station id to -1, drops the player and turns the button into
        // play.
        radio.findViewById(R.id.eject_button).performClick();
        assertEquals(-1, service.getCurrentStationId());
        assertNull(service.getPlayer());
        assertEquals(R.drawable.ic_player_play, image(R.id.eject_button));
        // Play shows the progress bar at once, before the stream is prepared.
        radio.findViewById(R.id.eject_button).performClick();
        assertEquals(View.VISIBLE, radio.findViewById(R.id.radio_progress_bar).getVisibility());
        waitPrepared();
    }

    @Test
    public void reopenedWhilePlayingItKeepsThePlayer() throws Exception {
        play("Berlin Pop Radio");
        MediaPlayer player = service.getPlayer();
        // Home finishes the screen while the service keeps playing.
        radio.findViewById(android.R.id.home).performClick();
        assertTrue(radio.isFinishing());
        tap(main, "Berlin Pop Radio");
        radio = AndroidHost.followStartedActivity(main);
        waitPrepared();
        // The same MediaPlayer instance survives, so reopening the station does not prepare a new
        // one.
        assertSame(player, service.getPlayer());
        assertLinked();
    }

    @Test
    public void favouriteKnobShareAndGift() {
        play("Berlin Pop Radio");
        // stopped by the user: the favourite's reload of the row does not restart playback
        radio.findViewById(R.id.eject_button).performClick();
        radio.findViewById(R.id.favorite_button).performClick();
        AndroidHost.idleUntil(() -> image(R.id.favorite_button) == R.drawable.ic_player_in_favorite);
        assertEquals(1, column("is_favorite"));
        // Still -1, so marking the favourite did not restart the stopped station.
        assertEquals(-1, service.getCurrentStationId());

        // The knob is the first child of the volume container, and its child at index 1 is the
        // rotor image.
        VolumeKnobView knob = (VolumeKnobView) ((ViewGroup) radio.findViewById(R.id.crollerVolumeButton)).getChildAt(0);
        AudioManager audio = radio.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ImageView rotor = (ImageView) knob.getChildAt(1);
        // right of the centre is 90 degrees: 225 of the 270 degrees
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob.getWidth(), knob.getHeight() / 2f, 0));
        // With a maximum of 15, for example, 225 × 15 / 270 = 12.5, which rounds to 13.
        assertEquals(Math.round(225f * max / 270), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.rotoron, shadowOf(rotor.getDrawable()).getCreatedFromResId());
        // bottom left is -135 degrees: silent
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, knob.getHeight(), 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.rotoroff, shadowOf(rotor.getDrawable()).getCreatedFromResId());

        // Share offers its two targets in a list dialog.
        radio.findViewById(R.id.share_button).performClick();
        assertArrayEquals(new CharSequence[]{"Facebook", "Twitter"},
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
        radio.findViewById(R.id.gift_button).performClick();
        // The radio screen's gift link differs from the one in the main screen.
        assertEquals("http://onelink.to/appoftheday2", shadowOf(radio).getNextStartedActivity().getDataString());
    }

    @Test
    public void listBelowSwitchesStation() {
        play("Berlin Pop Radio");
        // Tapping in the grid below the player replaces id, so waitPrepared then waits for the new
        // station.
        id = tap(radio, "London Rock FM");
        // The grid below the player lists all seven radios.
        assertEquals(7, ((GridView) radio.findViewById(R.id.gridViewStation)).getAdapter().getCount());
        waitPrepared();
        assertEquals("London Rock FM", ((TextView) radio.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void sourceThreePlaysTheLinkThatThePageReports() throws Exception {
        tapInMain("Munich Sport Live");
        openRadio();
        // The progress bar shows while the page loads; the service has not started a station yet.
        AndroidHost.idleUntil(() -> radio.findViewById(R.id.radio_progress_bar).getVisibility() == View.VISIBLE);
        // webView is private, so it is read by reflection.
        WebView web = (WebView) field(radio, RadioStationActivity.class, "webView");
        assertEquals(server.getBaseUrl() + "/pages/munich_sport.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(-1, service.getCurrentStationId());
        // The page reports its stream through a JavaScript interface; the test calls
        // notifyLinkAppeared on it directly with the stream URL.
        Object bridge = shadowOf(web).getJavascriptInterface("_VideoEnabledWebView");
        bridge.getClass().getMethod("notifyLinkAppeared", String.class)
                .invoke(bridge, server.getBaseUrl() + "/streams/munich_sport.mp4");
        waitPrepared();
        // Once the stream plays, the interface is gone from the web view.
        assertNull(shadowOf(web).getJavascriptInterface("_VideoEnabledWebView"));
    }

    @Test
    public void sourceFourOpensTheUrlElsewhereAndCloses() {
        tapInMain("Radio Marseille");
        openRadio();
        // This source hands the URL to another app and finishes without playing.
        AndroidHost.idleUntil(radio::isFinishing);
        Intent intent = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.getBaseUrl() + "/pages/external.html", intent.getDataString());
    }

    @Test
    public void deadStationIsReportedDownOnce() throws Exception {
        // A latch of 0 answers 404 at once.
        AtomicInteger tries = deadStream(new CountDownLatch(0));
        // Counts queued down-report requests through the Volley queue's event listener, so the
        // test can prove that only one is sent.
        int[] queued = {0};
        ((ZalunuApplication) AndroidHost.app()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (request instanceof StationDownReportRequest && event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued[0]++;
            }
        });
        tapInMain("Silent Valley Radio");
        openRadio();
        // the report changes the row, whose reload tries the stream again
        AndroidHost.idleUntil(() -> tries.get() == 2 && service.getCurrentStationId() == -1);
        AndroidHost.idleUntil(() -> server.getReports().size() == 1);
        // The report carries server id 104 with is_down 1.
        assertEquals(Map.of("station_id", "104", "is_down", "1"), server.getReports().get(0));
        assertEquals(1, column("reported_as_down"));
        assertDialog(R.string.cannot_load_radio, R.string.radio_cannot_be_loaded);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog closes the screen.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AndroidHost.idleUntil(radio::isFinishing);

        // opened again: already reported, it only says so
        tap(main, "Silent Valley Radio");
        radio = AndroidHost.followStartedActivity(main);
        // The first dialog stays the latest until another one is shown, so the test waits for a
        // different dialog.
        AndroidHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertDialog(R.string.cannot_load_radio, R.string.station_reported_as_down);
        // Still one queued report: the second opening does not report again.
        assertEquals(1, queued[0]);
    }

    @Test
    public void streamFailingAfterTheScreenClosedIsTriedAgainOnReopening() throws Exception {
        // A latch of 1 holds back the 404 until the screen is gone.
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger tries = deadStream(gate);
        tapInMain("Silent Valley Radio");
        openRadio();
        AndroidHost.idleUntil(() -> tries.get() == 1);
        radio.findViewById(android.R.id.home).performClick();
        // The screen is destroyed before the failure arrives, so the failure is handled with no
        // screen open.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(radio);
        gate.countDown();
        // The service drops the failed station even with no screen open.
        AndroidHost.idleUntil(() -> service.getCurrentStationId() == -1);
        // opened again, it tries the stream again
        tap(main, "Silent Valley Radio");
        radio = AndroidHost.followStartedActivity(main);
        // This time the dialog is the load error, not the reported-as-down message.
        AndroidHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertDialog(R.string.cannot_load_radio, R.string.radio_cannot_be_loaded);
    }

    @Test
    public void reportedStationThatPlaysIsReportedUp() {
        // Once Comeback Talk plays, a report with is_down 0 goes out and its reported_as_down
        // column reads 0.
        play("Comeback Talk");
        AndroidHost.idleUntil(() -> server.getReports().size() == 1);
        assertEquals(Map.of("station_id", "105", "is_down", "0"), server.getReports().get(0));
        assertEquals(0, column("reported_as_down"));
    }

    @Test
    public void withoutNetworkTheDialogSaysItCouldNotConnect() {
        tapInMain("Silent Valley Radio");
        // The network is removed after the sync but before the screen opens, so only the playback
        // finds it missing.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openRadio();
        AndroidHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertDialog(R.string.error, R.string.could_not_connect_to_server);
        // Without a network, nothing is reported down.
        assertEquals(0, column("reported_as_down"));
    }

    @Test
    public void deniedRecordAudioClosesTheScreen() {
        // Denies the permission that the before step granted.
        shadowOf(AndroidHost.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tapInMain("Berlin Pop Radio");
        openRadio();
        AndroidHost.idleUntil(() -> shadowOf(radio).getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(radio).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered by hand with request code 2.
        radio.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(radio.isFinishing());
        // Destroys the finishing screen so that its teardown runs inside the test.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(radio);
    }
}
