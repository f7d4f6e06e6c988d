// Stand-in for the AdColony interstitial: plain, no network. A shown one is used up and reads as
// expired; the one on screen is AdColonyInterstitial.showing, which a test closes.
package com.adcolony.sdk;

public final class AdColonyInterstitial {

    public static AdColonyInterstitial showing;
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        showing = this;
        listener.onOpened(this);
        return true;
    }

    public void close() {
        showing = null;
        listener.onClosed(this);
    }
}
