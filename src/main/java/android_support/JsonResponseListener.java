package android_support;

import org.json.JSONObject;

/**
 * Callback for when a parsed JSON response comes in.
 */
public interface JsonResponseListener {
    /**
     * Receives the JSON object already parsed from a response.
     */
    public abstract void onJsonReceived(JSONObject response);
}
