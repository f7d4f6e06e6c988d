// Stand-in for RevMob's fullscreen ad and rewarded video: plain, no network. The one on screen is
// RevMobFullscreen.showing, which a test clicks, plays to the end (reward) or closes.
package com.revmob;

public final class RevMobFullscreen {

    public static RevMobFullscreen showing;
    private final RevMobAdsListener listener;
    private final boolean video;
    private boolean loaded;

    RevMobFullscreen(RevMobAdsListener listener, boolean video) {
        this.listener = listener;
        this.video = video;
    }

    public void load() {
        loaded = RevMob.fills;
        if (video) {
            if (loaded) {
                listener.onRevMobRewardedVideoLoaded();
            } else {
                listener.onRevMobRewardedVideoNotCompletelyLoaded();
            }
        } else if (loaded) {
            listener.onRevMobAdReceived();
        } else {
            listener.onRevMobAdNotReceived("No fill");
        }
    }

    public void show() {
        if (loaded) {
            loaded = false;
            showing = this;
            if (video) {
                listener.onRevMobRewardedVideoStarted();
            } else {
                listener.onRevMobAdDisplayed();
            }
        }
    }

    public void click() {
        listener.onRevMobAdClicked();
    }

    /** The rewarded video plays to its end; a fullscreen ad has no reward. */
    public void reward() {
        if (video) {
            listener.onRevMobRewardedVideoCompleted();
        }
    }

    public void close() {
        showing = null;
        listener.onRevMobAdDismissed();
    }
}
