// Stand-in for AppLovin's ad sizes: plain.
package com.applovin.sdk;

public enum AppLovinAdSize {
    INTERSTITIAL
}
