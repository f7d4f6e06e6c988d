// Stand-in for the Google Mobile Ads listener: plain; every event is optional.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
