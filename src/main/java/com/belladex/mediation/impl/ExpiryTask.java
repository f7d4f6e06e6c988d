package com.belladex.mediation.impl;

import java.util.TimerTask;

final class ExpiryTask extends TimerTask {

    private final int zoneId;
    private AdManager manager;

    ExpiryTask(AdManager manager, int zoneId) {
        this.zoneId = zoneId;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Runs on the Timer thread. If this task's show window is still open when the delay ends,
        // this reports the attempt as failed and closes the window.
        synchronized (manager.lock) {
            if (manager.showing && manager.expiry == this) {
                manager.delegate.onAdFailToShow(zoneId);
                manager.showing = false; manager.pendingZoneId = -1;
            }
        }
    }

}
