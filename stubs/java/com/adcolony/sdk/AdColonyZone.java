// Stand-in for the AdColony SDK's zone: plain, its id.
package com.adcolony.sdk;

public final class AdColonyZone {

    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }
}
