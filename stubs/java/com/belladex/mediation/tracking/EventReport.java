// Stand-in for the BellaDex tracking request: no tracking server stands in, so reports are posted
// to the discard port of this machine, where nothing listens, and fail there unseen.
package com.belladex.mediation.tracking;

import com.android.volley.toolbox.StringRequest;
import com.belladex.mediation.impl.AdManager;

import java.util.HashMap;
import java.util.Map;

public class EventReport extends StringRequest {

    private final Map<String, String> params = new HashMap<String, String>();

    public EventReport(String appKey, int zoneId, String deviceId, int eventType, int networkCode,
                       String sessionId, String reason) {
        super(Method.POST, "http://localhost:9/events", null, null);
        params.put("app_key", appKey);
        params.put("zone_id", String.valueOf(zoneId));
        params.put("device_id", deviceId);
        params.put("event", String.valueOf(eventType));
        params.put("network", String.valueOf(networkCode));
        params.put("session_id", sessionId);
        params.put("reason", reason);
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    public void send() {
        AdManager.registerListener(this);
    }
}
