/*
 * Creates a StationSyncAdapter on the application context in onCreate, under a static lock and at
 * most once per service instance, then hands its sync binder to every caller that binds; onBind
 * relies on onCreate having run first.
 */
package com.telnovo.onlineradioapp.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import android_support.StationSyncAdapter;

/**
 * Hands the station sync adapter to the system's sync manager.
 */
public class StationSyncService extends Service {
    private static final Object lock = new Object();
    private StationSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new StationSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
