// Stand-in for the rewarded-video SDK's display listener: plain.
package android_support;

public interface AdDisplayListener {

    void adDisplayed(LoadedAd ad);

    void adHidden(LoadedAd ad);
}
