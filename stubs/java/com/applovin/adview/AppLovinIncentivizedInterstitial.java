// Stand-in for AppLovin's rewarded video: plain, no network. Preloads fill as AppLovinSdk says;
// the video on screen is AppLovinIncentivizedInterstitial.showing, which a test clicks, plays to
// the end (reward: verified only for a set user id) and closes.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public final class AppLovinIncentivizedInterstitial {

    public static AppLovinIncentivizedInterstitial showing;
    private final AppLovinSdk sdk;
    private String userId;
    private AppLovinAd ad;
    private boolean watched;
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    private AppLovinIncentivizedInterstitial(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(sdk);
    }

    public void setUserIdentifier(String userId) {
        this.userId = userId;
    }

    /**
     * Answers at once within this call, unlike AppLovin, which loads over the network and calls
     * the listener later.
     */
    public void preload(AppLovinAdLoadListener listener) {
        ad = null;
        if (AppLovinSdk.fills && sdk.isInitialized()) {
            ad = new AppLovinAd();
            listener.adReceived(ad);
        } else {
            listener.failedToReceiveAd(sdk.isInitialized() ? 1 : 2);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null && showing != this;
    }

    public void show(Activity activity, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
                     AppLovinAdDisplayListener display, AppLovinAdClickListener click) {
        if (!isAdReadyToDisplay()) {
            return;
        }
        rewardListener = reward;
        playbackListener = playback;
        displayListener = display;
        clickListener = click;
        watched = false;
        showing = this;
        display.adDisplayed(ad);
        playback.videoPlaybackBegan(ad);
    }

    public void click() {
        clickListener.adClicked(ad);
    }

    /** The video plays to its end and the reward is validated. */
    public void reward(String amount) {
        watched = true;
        Map<String, String> slot = new HashMap<String, String>();
        slot.put("amount", amount);
        slot.put("user", userId);
        // Rejected only when no user id is set; AppLovin validates the reward with its server
        // instead.
        if (userId == null) {
            rewardListener.userRewardRejected(ad, slot);
        } else {
            rewardListener.userRewardVerified(ad, slot);
        }
    }

    /** Closes the video; a shown ad is used up. */
    public void close() {
        AppLovinAd shown = ad;
        ad = null;
        showing = null;
        // Passes 1 or 0 as the amount viewed, where AppLovin passes a percentage, 100 for a full
        // view.
        playbackListener.videoPlaybackEnded(shown, watched ? 1 : 0, watched);
        displayListener.adHidden(shown);
    }
}
