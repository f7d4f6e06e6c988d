package com.belladex.mediation.impl;

import com.belladex.model.AdUnit;

import java.util.TimerTask;

/**
 * Runs 1200 ms after an ad was displayed inside an open show window. An ad still on screen then has
 * served the window: the window is closed, so ExpiryTask reports no failure. An ad closed sooner
 * leaves the window open for the next ad that completes, or for ExpiryTask.
 */
final class DismissCheckTask extends TimerTask {

    private final AdManager manager;
    private final AdUnit ad;

    DismissCheckTask(AdManager manager, AdUnit ad) {
        this.manager = manager;
        this.ad = ad;
    }

    @Override
    public final void run() {
        synchronized (manager.lock) {
            if (manager.showing && manager.pendingZoneId == ad.getZone().getId() && ad.isShowing()) {
                manager.showing = false; manager.pendingZoneId = -1;
            }
        }
    }
}
