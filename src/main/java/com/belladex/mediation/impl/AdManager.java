/*
 * Sends an EventReport for each ad lifecycle event, forwards the event to the app's delegate, and
 * tracks which zones are cached and whether a show request is waiting. beginShowWindow opens a
 * window by setting showing and pendingZoneId, starting a 6-second ExpiryTask and asking the core
 * for ads. onAdCompleted for the pending zone shows the ad and closes the window; if nothing
 * arrives, the expiry task closes it and reports a failure. Volley requests from any caller share
 * one static queue created on first use.
 */
package com.belladex.mediation.impl;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.belladex.core.BellaDexCore;
import com.belladex.mediation.tracking.EventReport;
import com.belladex.model.AdUnit;
import com.belladex.model.AdZone;
import com.belladex.sdk.BellaDexDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class AdManager {

    BellaDexDelegate delegate;
    private static RequestQueue requestQueue;
    /**
     * Zone id to Boolean; a missing key counts as not cached, so the first markCached for a zone
     * notifies the delegate.
     */
    private Map cacheStatus = new HashMap();
    /**
     * showing and pendingZoneId describe the open show window. ExpiryTask, DismissCheckTask and onAdCompleted change
     * them under lock.
     */
    volatile boolean showing = false;
    volatile Object lock = new Object();
    /**
     * Only compared while showing is true, so a stale value left after a window closes has no
     * effect.
     */
    int pendingZoneId;
    /** The timer of the open show window; an older window's timer closes nothing. */
    volatile ExpiryTask expiry;

    public AdManager(BellaDexDelegate delegate) {
        this.delegate = delegate;
    }

    private static void reportEvent(int eventType, int zoneId, int networkCode, String reason) {
        new EventReport(
                BellaDexCore.getAppKey(),
                zoneId,
                BellaDexCore.getDeviceId(),
                eventType,
                networkCode,
                BellaDexCore.getSessionId(), reason).send();
    }

    private void reportAd(int eventType, AdUnit ad) {
        reportEvent(eventType, ad.getZone().getId(), ad.getNetwork().getCode(), ad.getTrackingId());
    }

    /**
     * Synchronized on the class, so only one request queue is ever created.
     */
    public static synchronized void registerListener(Request request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BellaDexCore.getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Notifies the delegate only on a change from not cached to cached, so repeated completions
     * for one zone send a single onAdCached.
     */
    private synchronized void markCached(AdZone zone) {
        if (!cacheStatus.containsKey(zone.getId())
                || !(Boolean) cacheStatus.get(zone.getId())) {
            delegate.onAdCached(zone.getId());
            cacheStatus.put(zone.getId(), true);
        }
    }

    public static void log(String message) {
        Log.d("BellaDex", message);
    }

    /**
     * The flag is cleared first so markCached can notify again when the core still holds another
     * cached ad for the zone.
     */
    private synchronized void markNotCached(AdZone zone) {
        cacheStatus.put(zone.getId(), false);
        if (BellaDexCore.hasCachedAd(zone.getId())) {
            markCached(zone);
        }
    }

    public final void reportLoadResult(final int zoneId, final int networkCode, final String reason) {
        reportEvent(1, zoneId, 1, reason);
    }

    /**
     * Locks this and then lock. showing is cleared before show, so a second completion for the
     * same zone cannot show twice.
     */
    public final synchronized void onAdCompleted(final AdUnit ad) {
        reportAd(0, ad);
        synchronized (lock) {
            if (showing && ad.getZone().getId() == pendingZoneId) {
                showing = false;
                ad.show();
            }
        }
        markCached(ad.getZone());
    }

    public final void setDelegate(BellaDexDelegate delegate) {
        this.delegate = delegate;
    }

    public final void beginShowWindow(final int zoneId, final int networkCode, final String reason) {
        reportEvent(6, zoneId, 1, reason);
        // expiry is replaced before showing is set, so a timer left from an earlier window no
        // longer equals expiry and closes nothing.
        expiry = new ExpiryTask(this, zoneId);
        showing = true; pendingZoneId = zoneId;
        new Timer().schedule(expiry, 6000L);
        BellaDexCore.requestAds();
    }

    public final void scheduleDismissCheck(final AdUnit ad) {
        reportAd(5, ad);
        // The check is scheduled only while a window is open; DismissCheckTask runs 1200 ms later
        // on its own Timer thread.
        if (showing) {
            new Timer().schedule(new DismissCheckTask(this, ad), 1200L);
        }
    }

    public final void reportShowFailure(final int zoneId, final int networkCode, final String reason) {
        reportEvent(7, zoneId, 1, reason);
    }

    public final void onAdShown(final AdUnit ad) {
        reportAd(2, ad);
        delegate.onAdShown(ad.getZone().getId());
    }

    public final void onAdSkipped(final AdUnit ad) {
        reportAd(4, ad);
        delegate.onAdSkipped(ad.getZone().getId());
        // A skip or click asks the core to cache again, then recomputes the zone's cached flag.
        BellaDexCore.cacheAds(BellaDexCore.getActivity());

        markNotCached(ad.getZone());
    }

    public final void onAdClicked(final AdUnit ad) {
        reportAd(3, ad);
        delegate.onAdClicked(ad.getZone().getId());
        BellaDexCore.cacheAds(BellaDexCore.getActivity());

        markNotCached(ad.getZone());
    }
}
