// Stand-in for the Facebook SDK's share dialog: plain, no sign-in or network; it hands the text to
// a share activity (ACTION_SEND) for result, which the registered CallbackManager then reports.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xface + 2;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback) {
        callbackManager.register(REQUEST_CODE, callback);
    }

    public void show(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
