// Stand-in for the RevMob SDK: plain, no network. A session starts with a media id; its ads fill
// while fills is set.
package com.revmob;

import android.app.Activity;

public final class RevMob {

    public static boolean fills = true;
    private static RevMob session;

    private RevMob() {
    }

    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener, String mediaId) {
        if (mediaId == null || mediaId.isEmpty()) {
            listener.onRevMobSessionNotStarted("No media id");
            return null;
        }
        session = new RevMob();
        listener.onRevMobSessionIsStarted();
        return session;
    }

    /** The started session, or null. */
    public static RevMob session() {
        return session;
    }

    public RevMobFullscreen createFullscreen(Activity activity, String placementId, RevMobAdsListener listener) {
        return new RevMobFullscreen(listener, false);
    }

    public RevMobFullscreen createRewardedVideo(Activity activity, String placementId, RevMobAdsListener listener) {
        return new RevMobFullscreen(listener, true);
    }
}
