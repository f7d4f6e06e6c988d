package androidhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belladex.sdk.BellaDex;
import com.belladex.sdk.BellaDexDelegate;
import com.inmobi.ads.InMobiInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad mediation library on the stand-in networks, run with `mvn -q test -Dtest=AdsExample`
 * (not named *Test, so the normal test run skips it). InMobi has the first priority, so its ads
 * are the ones shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BellaDex.startSession(activity, "example-app");
        BellaDex.showInterstitial(activity);
        BellaDex.setDelegate(new BellaDexDelegate() {
            @Override public void onAdCached(int zoneId) { System.out.println("cached       zone " + zoneId); }
            @Override public void onAdShown(int zoneId) { System.out.println("shown        zone " + zoneId); }
            @Override public void onAdClicked(int zoneId) { System.out.println("clicked      zone " + zoneId); }
            @Override public void onAdSkipped(int zoneId) { System.out.println("skipped      zone " + zoneId); }
            @Override public void onAdFailToShow(int zoneId) { System.out.println("fail to show zone " + zoneId); }
        });
        BellaDex.setRewardedDelegate(amount -> System.out.println("reward       " + amount));
        shadowOf(Looper.getMainLooper()).idle();

        // Past the dismiss check the ad has served its show window; a click, then the close.
        Thread.sleep(1500);
        InMobiInterstitial.showing.click();
        InMobiInterstitial.showing.close();

        // The rewarded zone: the video pays its reward and is closed (a skip: no click).
        BellaDex.showRewardedVideo(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        InMobiInterstitial.showing.reward();
        InMobiInterstitial.showing.close();
    }
}
