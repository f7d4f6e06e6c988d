/*
 * Drives the share button of the radio and TV station screens against a local station server that
 * one sync has copied into the provider. Each test opens a screen on a type's first station, picks
 * a share option from the dialog, answers the activity started for result, and checks the message
 * dialog that follows. Twitter sign-in runs through TwitterAuthActivity's web page, and tweets are
 * read back from the log under the Twitter tag. open sets the title field, and the assertions that
 * follow it read that field.
 */
package android_support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.share.widget.ShareDialog;
import com.telnovo.onlineradioapp.R;
import com.telnovo.onlineradioapp.activities.RadioStationActivity;
import com.telnovo.onlineradioapp.activities.TvStationActivity;
import com.telnovo.onlineradioapp.activities.TwitterAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidhost.AndroidHost;
import stationserver.StationServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StationServer server;
    private String title;

    @Before
    public void setUp() throws Exception {
        // Every test gets its own server and runs one sync, so the provider holds stations before
        // any screen opens; tearDown stops the server.
        server = AndroidHost.startServer();
        AndroidHost.runSync(new Bundle());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen of the type's first station, as the main screen does. */
    private ActivityController<? extends StationActivity> open(String type) {
        Uri uri = RadioContract.StationUris.getUriForType(type);
        // Sorting by _id makes the first row the station with the lowest id.
        Cursor c = AndroidHost.app().getContentResolver().query(uri, null, null, null, "_id");
        assertTrue(c.moveToFirst());
        title = c.getString(c.getColumnIndex("name"));
        long id = c.getLong(c.getColumnIndex("_id"));
        c.close();
        if (type.equals("TV")) {
            return Robolectric.buildActivity(TvStationActivity.class,
                    TvStationActivity.createIntent(AndroidHost.app(), id, title, uri, null, null)).setup();
        }
        // The radio screen is built only after the radio service is bound; the TV screen is built
        // without it.
        AndroidHost.bindRadioService();
        return Robolectric.buildActivity(RadioStationActivity.class,
                RadioStationActivity.createIntent(AndroidHost.app(), id, title, uri, null, null)).setup();
    }

    private static IntentForResult share(Activity a, int option, int requestCode) {
        // Idles first, so work posted by setup or by an earlier result has run before the click.
        idle();
        a.findViewById(R.id.share_button).performClick();
        // Option 0 is Facebook and option 1 is Twitter, as the tests show: 0 expects
        // ShareDialog.REQUEST_CODE and 1 expects 140.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Runs TwitterAuthActivity on the launch intent; the page is left at callbackUrl, or at its own link. */
    private static Intent signIn(Intent launch, String callbackUrl) {
        Activity auth = Robolectric.buildActivity(TwitterAuthActivity.class, launch).setup().get();
        WebView web = (WebView) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        Matcher link = Pattern.compile("oauth://[^']+").matcher(Uri.decode(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        // The client must claim the callback URL, and the activity must then finish with
        // RESULT_OK. Its result intent is what the station screen receives.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                callbackUrl == null ? link.group() : callbackUrl));
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        return shadowOf(auth).getResultIntent();
    }

    private static void deliver(Activity a, IntentForResult started, int resultCode, Intent data) {
        shadowOf(a).receiveResult(started.intent, resultCode, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDialog(int message) {
        assertEquals(AndroidHost.app().getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String lastPost() {
        // Gets the newest Twitter log entry. If there are no entries, index -1 throws.
        return ShadowLog.getLogsForTag("Twitter").get(ShadowLog.getLogsForTag("Twitter").size() - 1).msg;
    }

    @Test
    public void radioSharesOnFacebookAndReportsPostedOrFailed() {
        Activity radio = open("Radio").get();
        IntentForResult started = share(radio, 0, ShareDialog.REQUEST_CODE);
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("I'm listening to " + title + ".", started.intent.getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK with no data is enough to bring up the posted dialog.
        deliver(radio, started, Activity.RESULT_OK, null);
        assertDialog(R.string.post_posted_msg);

        // RESULT_CANCELED on the same request code brings up the failure dialog instead.
        deliver(radio, share(radio, 0, ShareDialog.REQUEST_CODE), Activity.RESULT_CANCELED, null);
        assertDialog(R.string.post_failed);
    }

    @Test
    public void tvSignsInToTwitterAndPostsThenPostsAtOnceWithTheStoredToken() {
        Activity tv = open("TV").get();
        IntentForResult started = share(tv, 1, 140);
        Intent result = signIn(started.intent, null);
        deliver(tv, started, Activity.RESULT_OK, result);
        // The expected token and secret are the returned URL's oauth_verifier with token- and
        // secret- in front. For verifier v they are token-v and secret-v.
        String verifier = Uri.parse(TwitterAuthActivity.getUrl(result)).getQueryParameter("oauth_verifier");
        assertEquals("token-" + verifier, AppPreferences.getTwitterToken(tv));
        assertEquals("secret-" + verifier, AppPreferences.getTwitterSecret(tv));
        assertEquals("updateStatus: I'm watching " + title + ".", lastPost());
        assertDialog(R.string.post_posted_msg);

        // Clearing the log makes lastPost report the second share, not the first.
        ShadowLog.clear();
        idle();
        tv.findViewById(R.id.share_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // With a stored token, choosing Twitter starts no activity and the tweet goes out at once.
        assertNull(shadowOf(tv).getNextStartedActivityForResult());
        assertEquals("updateStatus: I'm watching " + title + ".", lastPost());
    }

    @Test
    public void refusedTwitterSignInFails() {
        Activity radio = open("Radio").get();
        // Cancelling sign-in, which returns RESULT_CANCELED and no data, fails the post.
        deliver(radio, share(radio, 1, 140), Activity.RESULT_CANCELED, null);
        assertDialog(R.string.post_failed);

        IntentForResult started = share(radio, 1, 140);
        // A callback that carries denied and no verifier still finishes with RESULT_OK. The post
        // still fails, no token is stored and nothing is logged under Twitter.
        deliver(radio, started, Activity.RESULT_OK, signIn(started.intent, "oauth://twitter?denied=x"));
        assertDialog(R.string.post_failed);
        assertEquals("", AppPreferences.getTwitterToken(radio));
        assertTrue(ShadowLog.getLogsForTag("Twitter").isEmpty());
    }

    @Test
    public void twitterShareSurvivesRecreation() {
        ActivityController<? extends StationActivity> controller = open("TV");
        IntentForResult started = share(controller.get(), 1, 140);
        Intent result = signIn(started.intent, null);
        // The result reaches the recreated activity, so the share in progress has to outlive the
        // recreation for the tweet to be posted.
        Activity tv = controller.recreate().get();
        deliver(tv, started, Activity.RESULT_OK, result);
        assertEquals("updateStatus: I'm watching " + title + ".", lastPost());
        assertDialog(R.string.post_posted_msg);
    }
}
