/*
 * AppLovin adapter serving both products from one SDK instance. loadAds builds the SDK and the
 * incentivized interstitial; startLoad requests the next interstitial with this adapter as load
 * listener, and its results notify every non-rewarded unit. showAd renders the stored pendingAd in
 * a new dialog. playAd preloads the video through a RewardedReceiveListener, and showVideo plays
 * it with reward, playback, display and click listeners.
 */
package com.belladex.mediation.impl;

import android.app.Activity;

import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinSdkSettings;

import com.belladex.core.BellaDexCore;
import com.belladex.core.NetworkConfig;
import com.belladex.model.AdUnit;
import com.belladex.sdk.BellaDexRewardedDelegate;

/**
 * One SDK serves two products here. The interstitial serves non-rewarded zones: adReady marks a
 * request in flight and pendingAd holds the loaded ad. The rewarded video serves rewarded zones
 * through incentivizedInterstitial.
 */
public final class RewardedAdapter extends AdNetworkAdapter implements AppLovinAdLoadListener {

    private AppLovinSdk sdk;
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;
    /**
     * The last dialog built by showAd, kept so the next showAd can dismiss it if it is still on
     * screen.
     */
    private AppLovinInterstitialAdDialog currentDialog;
    /**
     * Set by adReceived and cleared once showAd hands it to a dialog; isReady is true only while
     * it is non-null.
     */
    private AppLovinAd pendingAd;
    private boolean adReady;
    /**
     * Package-visible so RewardedReceiveListener can reset it on every video preload result;
     * isRewardGranted reports it.
     */
    boolean rewardGranted;

    public RewardedAdapter(NetworkConfig config, AdManager manager, BellaDexRewardedDelegate delegate, String... args) {
        super(config, manager, delegate, args);
    }

    @Override
    public final String resolveId(NetworkConfig config) {
        return null;
    }

    @Override
    public final void loadAds(Activity context) {
        // The first constructor argument is passed to the SDK. loadAds must run before the other
        // methods, because they all use sdk or incentivizedInterstitial.
        sdk = AppLovinSdk.getInstance(getArgs()[0], new AppLovinSdkSettings(), context);
        sdk.initializeSdk();
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(sdk);
        incentivizedInterstitial.setUserIdentifier(BellaDexCore.getUserProfile().getUserId());
    }

    @Override
    public final void startLoad(AdUnit ad) {
        // Set before the request so isAdReady is true while a load is outstanding; both result
        // callbacks reset it.
        adReady = true;
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
    }

    @Override
    public final boolean isInterstitial() {
        return false;
    }

    @Override
    public final void playAd(AdUnit ad) {
        // A new RewardedReceiveListener per preload notifies the rewarded units of the result.
        incentivizedInterstitial.preload(new RewardedReceiveListener(this));
    }

    @Override
    public final void adReceived(AppLovinAd ad) {
        this.pendingAd = ad;
        adReady = false;
        // One interstitial fill serves all non-rewarded units, so each is notified as loaded.
        for (AdUnit zoneAd : getAds()) {
            if (!zoneAd.getZone().isRewarded()) {
                notifyLoaded(zoneAd);
            }
        }
    }

    @Override
    public final void showAd(AdUnit ad) {
        // Only one dialog stays on screen; an earlier one still showing is dismissed first.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, BellaDexCore.getActivity());
        dialog.setAdClickListener(new InterstitialClickListener(this, ad));
        dialog.setAdDisplayListener(new InterstitialDisplayListener(this, ad));
        // The dialog's load events come back to adReceived and failedToReceiveAd here, which can
        // set a new pendingAd.
        dialog.setAdLoadListener(this);
        currentDialog = dialog;
        currentDialog.showAndRender(pendingAd);
        // The ad is consumed, so isReady stays false until the next fill.
        pendingAd = null;
    }

    @Override
    public final void failedToReceiveAd(int error) {
        adReady = false;
        for (AdUnit zoneAd : getAds()) {
            if (!zoneAd.getZone().isRewarded()) {
                onLoadFailed(zoneAd, error);
            }
        }
    }

    @Override
    public final void showVideo(AdUnit ad) {
        // The reward reaches the adapter only through RewardVerificationListener; the playback
        // listener acts on nothing.
        incentivizedInterstitial.show(BellaDexCore.getActivity(), new RewardVerificationListener(this),
                new VideoPlaybackListener(this),
                new RewardedDisplayListener(this, ad),
                new RewardedClickListener(this, ad));
    }

    @Override
    protected final Class getSdkClass() {
        return AppLovinSdk.class;
    }

    @Override
    public final boolean isReady(AdUnit ad) {
        return pendingAd != null;
    }

    @Override
    public final boolean isVideoReady(AdUnit ad) {
        // Video readiness is asked of the SDK directly rather than tracked in a field.
        return incentivizedInterstitial.isAdReadyToDisplay();
    }

    @Override
    public final boolean isAdReady(AdUnit ad) {
        return adReady;
    }

    @Override
    public final boolean isRewardGranted(AdUnit ad) {
        return rewardGranted;
    }

    @Override
    public final void onCreate(Activity activity) {
        // no-op
    }

    @Override
    public final void onStart(Activity activity) {
        // no-op
    }

    @Override
    public final void onResume(Activity activity) {
        // no-op
    }

    @Override
    public final void onPause(Activity activity) {
        // no-op
    }

    @Override
    public final void onStop(Activity activity) {
        // no-op
    }

    @Override
    public final void onDestroy(Activity activity) {
        // no-op
    }

    @Override
    public final int getPriority() {
        return 1;
    }
}
