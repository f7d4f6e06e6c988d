/*
 * POST request that reports a station's down state as the form fields station_id and is_down, and
 * only logs the server's reply at debug level. One static error listener is shared by every
 * instance: it logs string error bodies and ignores errors that carry only a numeric reason.
 */
package android_support;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StationDownReportRequest extends ApiRequest {
    private static final String TAG = StationDownReportRequest.class.getSimpleName();
    private static final ApiErrorListener errorListener = new ApiErrorListener() {
        @Override
        public void onError(int statusCode, String response) {
            Log.e(TAG, response);
        }

        @Override
        public void onError(int statusCode, int reason) {
        }
    };

    private final Map<String, String> params;

    @Override
    protected void deliverResponse(Object response) {
        // The response arrives typed as Object and is cast to String, so any other type throws
        // ClassCastException here.
        logResponse((String) response);
    }

    /**
     * isDown is sent as decimal text, so 1 becomes "1". The map is built once and getParams
     * returns that same instance on every call.
     */
    public StationDownReportRequest(String serverId, int isDown) {
        super(Request.Method.POST, "https://reports.example/auth/StationReportDownChange", errorListener, TAG);
        params = new HashMap();
        params.put("station_id", serverId);
        params.put("is_down", String.valueOf(isDown));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected void onJsonResponse(JSONObject response) throws JSONException {
        // Do nothing
    }

    @Override
    protected void logResponse(String responseStr) {
        Log.d(TAG, "Response: " + responseStr);
    }
}
