/*
 * Runs a BellaDex session through each ad network's classes, with fill switched on only for the
 * network under test, and records the delegate callbacks as text in events. start builds an
 * activity, opens a session and installs both delegates. show asks for an interstitial or rewarded
 * ad and polls the manager's private showing flag until the show window closes. Tests then click,
 * reward or close the showing ad and compare the event sequence. The last tests time the
 * six-second show window and inspect the event reports queued on the manager's request queue.
 */
package com.belladex.mediation.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.adview.AppLovinIncentivizedInterstitial;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.belladex.core.BellaDexCore;
import com.belladex.core.NetworkConfig;
import com.belladex.mediation.tracking.EventReport;
import com.belladex.sdk.BellaDex;
import com.belladex.sdk.BellaDexDelegate;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.revmob.RevMob;
import com.revmob.RevMobFullscreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mediation library as BellaDex drives it on the stand-in networks. Each test lets only the
 * network under test fill and starts its own session (a new app id).
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    /** The interstitial clicked and closed, then the rewarded ad rewarded and closed unclicked (a skip). */
    private static final List<String> CLICK_AND_REWARD = asList("cached 1", "cached 2", "shown 1", "clicked 1",
            "cached 1", "shown 2", "reward 1", "skipped 2", "cached 2");
    /**
     * A CopyOnWriteArrayList because callbacks can arrive on Timer threads while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void noFills() {
        // The fill flags are static and shared by all tests. Every test starts with none, and
        // @After switches them all back on.
        InMobiSdk.fills = AdColony.fills = RevMob.fills = AppLovinSdk.fills = false;
    }

    @After
    public void resetFills() {
        InMobiSdk.fills = AdColony.fills = RevMob.fills = AppLovinSdk.fills = true;
    }

    private void start(String appId) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellaDex.startSession(activity, appId);
        BellaDex.setDelegate(new BellaDexDelegate() {
            @Override public void onAdCached(int zone) { events.add("cached " + zone); }
            @Override public void onAdShown(int zone) { events.add("shown " + zone); }
            @Override public void onAdClicked(int zone) { events.add("clicked " + zone); }
            @Override public void onAdSkipped(int zone) { events.add("skipped " + zone); }
            @Override public void onAdFailToShow(int zone) { events.add("fail " + zone); }
        });
        BellaDex.setRewardedDelegate(amount -> events.add("reward " + amount));
        // Runs the main-looper work posted by the session start before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for an ad of the zone and waits until the show window is closed (Timer threads). */
    private void show(boolean rewarded) throws Exception {
        if (rewarded) {
            BellaDex.showRewardedVideo(activity);
        } else {
            BellaDex.showInterstitial(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        AdManager manager = (AdManager) field(BellaDexCore.class, "manager");
        // Waits up to 15 seconds, in 10 ms sleeps, for the window to close; the assertion after
        // the loop fails if it is still open.
        for (long end = System.nanoTime() + 15_000_000_000L; manager.showing && System.nanoTime() < end; ) {
            Thread.sleep(10);
        }
        assertFalse(manager.showing);
    }

    private static Object field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works here only because the fields read are static.
        return field.get(null);
    }

    @Test
    public void inMobiRewardsOnlyTheRewardedZone() throws Exception {
        InMobiSdk.fills = true;
        start("inmobi");
        show(false);
        // This reward falls on the interstitial and must be ignored: CLICK_AND_REWARD holds a
        // reward only after the rewarded show.
        InMobiInterstitial.showing.reward();
        InMobiInterstitial.showing.click();
        InMobiInterstitial.showing.close();
        show(true);
        InMobiInterstitial.showing.reward();
        InMobiInterstitial.showing.close();
        assertEquals(CLICK_AND_REWARD, events);
    }

    @Test
    public void adColonyShowsFromPrimaryAndBackupSlots() throws Exception {
        AdColony.fills = true;
        start("adcolony");
        show(false);
        AdColonyInterstitial.showing.close();
        show(true);
        AdColonyInterstitial.showing.close();
        // Both ads close without a click, so both shows end as skips and no reward is reported.
        assertEquals(asList("cached 1", "cached 2", "shown 1", "skipped 1", "cached 1", "shown 2", "skipped 2",
                "cached 2"), events);
    }

    @Test
    public void revMobShowsFullscreenAndRewardedVideo() throws Exception {
        RevMob.fills = true;
        start("revmob");
        show(false);
        RevMobFullscreen.showing.click();
        RevMobFullscreen.showing.close();
        show(true);
        RevMobFullscreen.showing.reward();
        RevMobFullscreen.showing.close();
        assertEquals(CLICK_AND_REWARD, events);
    }

    @Test
    public void appLovinShowsDialogAndPaysVerifiedRewardTruncated() throws Exception {
        AppLovinSdk.fills = true;
        start("rewarded");
        show(false);
        // AppLovin's interstitial shows as a dialog, and dismissing it closes the ad, which gives
        // skipped 1.
        AppLovinInterstitialAdDialog dialog = (AppLovinInterstitialAdDialog) ShadowDialog.getLatestDialog();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        show(true);
        AppLovinIncentivizedInterstitial.showing.click();
        // 2.9 is paid as 2. Because the rewarded ad was clicked, its close reports no skip and the
        // events end at the reward.
        AppLovinIncentivizedInterstitial.showing.reward("2.9");
        AppLovinIncentivizedInterstitial.showing.close();
        assertEquals(asList("cached 1", "cached 2", "shown 1", "skipped 1", "cached 1", "shown 2", "clicked 2",
                "reward 2"), events);
    }

    @Test
    public void adColonyFillForAZoneOfNoUnitIsIgnoredInBothSlots() {
        AdColony.fills = true;
        // Both the primary and backup listeners get a fill for zone 999, which is no unit of this
        // adapter, and neither may record a load status.
        AdColonyAdapter adapter = new AdColonyAdapter(new NetworkConfig(2, "other-app"), new AdManager(null), null);
        AdColony.configure(null, "other-app", "999");
        AdColony.requestInterstitial("999", new AdColonyPrimaryListener(adapter, adapter.getAds()));
        AdColony.requestInterstitial("999", new AdColonyBackupListener(adapter, adapter.getAds()));
        assertTrue(adapter.loadStatus.isEmpty());
    }

    @Test
    public void aSecondShowWindowKeepsItsOwnSixSeconds() throws Exception {
        InMobiSdk.fills = true;
        start("second-window");
        // With fills off after start, only the ads cached at start exist, so the second window has
        // nothing to show and ends with fail 1.
        InMobiSdk.fills = false;
        show(false);
        InMobiInterstitial.showing.close();
        long begin = System.nanoTime();
        show(false);
        // The second window runs its own full six seconds rather than ending on the first window's
        // timer; 5.9 s leaves room for timer slack.
        assertTrue(System.nanoTime() - begin >= 5_900_000_000L);
        assertEquals(asList("cached 1", "cached 2", "shown 1", "skipped 1", "fail 1"), events);
    }

    @Test
    public void showWindowFailsAfterSixSecondsThenShowsTheFirstAdThatLoads() throws Exception {
        start("window");
        long begin = System.nanoTime();
        show(false);
        // Nothing fills, so the window times out after about six seconds with fail 1 and nothing
        // else.
        assertTrue(System.nanoTime() - begin >= 5_900_000_000L);
        assertEquals(asList("fail 1"), events);

        InMobiSdk.fills = AdColony.fills = RevMob.fills = AppLovinSdk.fills = true;
        // The manager's static queue; the listener below records every request queued while the
        // second show runs.
        RequestQueue queue = (RequestQueue) field(AdManager.class, "requestQueue");
        final List<Request<?>> queued = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        };
        queue.addRequestEventListener(listener);
        show(false);
        queue.removeRequestEventListener(listener);
        // Every network fills both zones, yet each zone is reported cached once.
        assertEquals(asList("fail 1", "shown 1", "cached 1", "cached 2"), events);
        List<String> reported = new ArrayList<>();
        // The first four queued requests must be event reports, and the event= value is taken from
        // each request body.
        for (Request<?> request : queued.subList(0, 4)) {
            assertTrue(request instanceof EventReport);
            reported.add(new String(request.getBody()).replaceAll(".*\\bevent=(\\d+).*", "$1"));
        }
        // Window opened, ad loaded, shown, dismiss check asked for.
        assertEquals(asList("6", "0", "2", "5"), reported);
    }
}
