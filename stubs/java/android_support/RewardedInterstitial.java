// Stand-in for the rewarded-video SDK's rewarded video: plain, no network. Preloads fill as AdSdk
// says; the video on screen is RewardedInterstitial.showing, which a test clicks, plays to the
// end (reward: verified only for a set user id) and closes.
package android_support;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class RewardedInterstitial {

    public static RewardedInterstitial showing;
    private final AdSdk sdk;
    private String userId;
    private LoadedAd ad;
    private boolean watched;
    private AdRewardListener rewardListener;
    private AdPlaybackListener playbackListener;
    private AdDisplayListener displayListener;
    private AdClickListener clickListener;

    private RewardedInterstitial(AdSdk sdk) {
        this.sdk = sdk;
    }

    public static RewardedInterstitial create(AdSdk sdk) {
        return new RewardedInterstitial(sdk);
    }

    public void setUserIdentifier(String userId) {
        this.userId = userId;
    }

    public void preload(AdLoadListener listener) {
        ad = null;
        if (AdSdk.fills && sdk.initialized) {
            ad = new LoadedAd();
            listener.adReceived(ad);
        } else {
            listener.failedToReceiveAd(sdk.initialized ? 1 : 2);
        }
    }

    public boolean isAdReadyToDisplay() {
        return ad != null && showing != this;
    }

    public void show(Activity activity, AdRewardListener reward, AdPlaybackListener playback,
                     AdDisplayListener display, AdClickListener click) {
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
        if (userId == null) {
            rewardListener.userRewardRejected(ad, slot);
        } else {
            rewardListener.userRewardVerified(ad, slot);
        }
    }

    /** Closes the video; a shown ad is used up. */
    public void close() {
        LoadedAd shown = ad;
        ad = null;
        showing = null;
        playbackListener.videoPlaybackEnded(shown, watched ? 1 : 0, watched);
        displayListener.adHidden(shown);
    }
}
