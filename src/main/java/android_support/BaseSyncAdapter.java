package android_support;

import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.telnovo.onlineradioapp.ZalunuApplication;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sync adapter base: asks the server for data on the sync thread and reports connection
 * failures and a too old app version through a local broadcast.
 */
public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String CONNECTION_ERROR_ACTION = "com.telnovo.onlineradioapp.CONNECTION_ERROR";

    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Base64 of the SHA digest of the app's first signing certificate, "" when there is none.
     */
    public static String getSignatureHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA");
            return Base64.encodeToString(digest.digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Posts the signature to url and waits for the answer. It reaches the listener unless it
     * names a minimum version code above this app's, which broadcasts "AlertFor" "UpdateTheApp";
     * a failed request broadcasts the error without extra.
     */
    protected void requestWithSignature(String url, final String signature, JsonResponseListener listener) {
        JSONObject result;
        int versionCode;
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            ZalunuApplication.getInstance().getRequestQueue().add(
                    new StringRequest(Request.Method.POST, url, future, future) {
                        @Override
                        protected Map<String, String> getParams() {
                            return Collections.singletonMap("signature", signature);
                        }
                    });
            result = new JSONObject(future.get(30, TimeUnit.SECONDS));
            versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.log("Station request failed " + e);
            broadcastError(null);
            return;
        }
        int minimumVersionCode = result.optInt("minimum_version_code");
        if (minimumVersionCode > versionCode) {
            AppPreferences.setMinimumVersionCode(getContext(), minimumVersionCode);
            AppPreferences.setForceUpdateStatus(getContext(), true);
            broadcastError("UpdateTheApp");
            return;
        }
        listener.onJsonReceived(result);
    }

    private void broadcastError(String alertFor) {
        Intent intent = new Intent(CONNECTION_ERROR_ACTION);
        if (alertFor != null) {
            intent.putExtra("AlertFor", alertFor);
        }
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    protected boolean isSuccessResponse(JSONObject response) {
        return "success".equals(response.optString("status"));
    }
}
