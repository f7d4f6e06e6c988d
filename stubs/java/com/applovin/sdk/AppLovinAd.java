// Stand-in for AppLovin's loaded ad: plain, one loaded ad.
package com.applovin.sdk;

public final class AppLovinAd {
}
