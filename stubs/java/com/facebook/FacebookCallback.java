// Stand-in for the Facebook SDK's result callback: plain; a share either succeeds or is cancelled.
package com.facebook;

public interface FacebookCallback {
    void onSuccess();

    void onCancel();
}
