// Stand-in for the BellaDex core's zone model: plain, an id and whether the zone is rewarded.
package com.belladex.model;

public final class AdZone {

    private final int id;
    private final boolean rewarded;

    public AdZone(int id, boolean rewarded) {
        this.id = id;
        this.rewarded = rewarded;
    }

    public int getId() {
        return id;
    }

    public boolean isRewarded() {
        return rewarded;
    }
}
