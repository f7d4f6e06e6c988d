// Stand-in for the rewarded-video SDK's loaded ad: plain, one loaded ad.
package android_support;

public final class LoadedAd {
}
