/*
 * Waits for the RevMob session to start, then calls load on every AdUnit of the adapter; it
 * overrides no other callback.
 */
package com.belladex.mediation.impl;

import com.belladex.model.AdUnit;
import com.revmob.RevMobAdsListener;

final class RevMobSessionListener extends RevMobAdsListener {

    private RevMobAdapter adapter;

    RevMobSessionListener(RevMobAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onRevMobSessionIsStarted() {
        for (AdUnit ad : adapter.getAds()) {
            ad.load();
        }
    }
}
