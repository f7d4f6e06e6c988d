// Stand-in for the rewarded-video SDK's ad sizes: plain.
package android_support;

public enum AdSize {
    INTERSTITIAL
}
