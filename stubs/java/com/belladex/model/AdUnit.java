// Stand-in for the BellaDex core's ad unit model: plain, one network's placement for one zone,
// loaded and shown through that network's adapter.
package com.belladex.model;

import com.belladex.core.NetworkConfig;
import com.belladex.mediation.impl.AdNetworkAdapter;

public final class AdUnit {

    private final AdZone zone;
    private final NetworkConfig network;
    private final String placementId;
    private final AdNetworkAdapter adapter;
    private volatile boolean showing;

    public AdUnit(AdZone zone, NetworkConfig network, String placementId, AdNetworkAdapter adapter) {
        this.zone = zone;
        this.network = network;
        this.placementId = placementId;
        this.adapter = adapter;
    }

    public AdZone getZone() {
        return zone;
    }

    public NetworkConfig getNetwork() {
        return network;
    }

    public String getPlacementId() {
        return placementId;
    }

    public AdNetworkAdapter getAdapter() {
        return adapter;
    }

    public String getTrackingId() {
        return network.getCode() + "/" + placementId;
    }

    /** Whether the ad is on screen: set on display, cleared on close. */
    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isReady() {
        return zone.isRewarded() ? adapter.isVideoReady(this) : adapter.isReady(this);
    }

    public void load() {
        if (zone.isRewarded()) {
            adapter.playAd(this);
        } else {
            adapter.startLoad(this);
        }
    }

    public void show() {
        if (zone.isRewarded()) {
            adapter.showVideo(this);
        } else {
            adapter.showAd(this);
        }
    }
}
