// Stand-in for AppLovin's settings: plain; the defaults serve.
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
