// Stand-in for the Google Mobile Ads interstitial: plain, no network. Every load fills, and a
// loaded ad is kept until shown. The one on screen is InterstitialAd.showing, which a test closes.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public static InterstitialAd showing;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (!loaded) {
            loaded = true;
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            showing = this;
        }
    }

    public void close() {
        showing = null;
        listener.onAdClosed();
    }
}
