/*
 * Wraps a Volley request so that, on success, the subclass's JSON handling runs on the network
 * thread and the decoded text is kept as the delivered result. deliverError turns every failure,
 * including a body that does not parse, into one of the two ApiErrorListener.onError forms.
 */
package android_support;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request to the API. The answer is parsed once as JSON for onJsonResponse; its text is
 * then delivered to deliverResponse. Errors go to the ApiErrorListener.
 */
public abstract class ApiRequest extends Request<Object> {
    private final ApiErrorListener errorListener;

    public ApiRequest(int method, String url, ApiErrorListener errorListener, String tag) {
        // No Volley error listener is passed, so errors reach errorListener only through the
        // deliverError override.
        super(method, url, null);
        this.errorListener = errorListener;
        setTag(tag);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The text is decoded with the charset named in the response headers, or with UTF-8
            // when the headers name none.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            onJsonResponse(new JSONObject(body));
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A ParseError built from an exception carries no network response, so deliverError
            // reports it as status 0 with REASON_NO_RESPONSE.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            errorListener.onError(response.statusCode, new String(response.data));
        } else {
            errorListener.onError(0, error instanceof TimeoutError
                    ? ApiErrorListener.REASON_TIMEOUT : ApiErrorListener.REASON_NO_RESPONSE);
        }
    }

    /**
     * Called on a network thread with the parsed answer.
     */
    protected abstract void onJsonResponse(JSONObject response) throws JSONException;

    protected abstract void logResponse(String response);
}
