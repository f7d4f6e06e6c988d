package android_support;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.widget.ShareDialog;

/**
 * Shares through the Facebook share dialog. Its result comes back through handleActivityResult.
 */
public class FacebookHelper extends SocialHelper {
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private final ShareDialog shareDialog;

    public FacebookHelper(Activity activity, final Callback callback) {
        super(activity, callback);
        shareDialog = new ShareDialog(activity);
        // Registered at once, so a helper rebuilt after recreation still gets the result.
        shareDialog.registerCallback(callbackManager, new FacebookCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onCancel() {
                callback.onFailure(new Exception("Facebook share cancelled"));
            }
        });
    }

    @Override
    protected void share(String text) {
        shareDialog.show(text);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
