// Stand-in for the InMobi interstitial: plain, no network. Fills as InMobiSdk says; the one on
// screen is InMobiInterstitial.showing, which a test clicks, rewards or closes.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import java.util.Collections;
import java.util.Map;

public class InMobiInterstitial {

    public static InMobiInterstitial showing;
    private final InterstitialAdListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = InMobiSdk.fills && InMobiSdk.isSDKInitialized();
        if (ready) {
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus(
                    InMobiSdk.isSDKInitialized() ? "No fill" : "SDK not initialized"));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            showing = this;
            listener.onAdDisplayed(this);
        }
    }

    /** A click opens the advertiser's page outside the app. */
    public void click() {
        listener.onAdInteraction(this, Collections.emptyMap());
        listener.onUserLeftApplication(this);
    }

    public void reward() {
        listener.onAdRewardActionCompleted(this, Collections.singletonMap("coins", "1"));
    }

    public void close() {
        showing = null;
        listener.onAdDismissed(this);
    }

    public interface InterstitialAdListener {

        void onAdDismissed(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map params);

        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map rewards);

        void onUserLeftApplication(InMobiInterstitial ad);
    }
}
