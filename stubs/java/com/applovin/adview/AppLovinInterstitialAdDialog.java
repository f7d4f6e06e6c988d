// Stand-in for AppLovin's interstitial dialog: a plain Dialog that renders nothing. A
// test finds it as the latest dialog, clicks it and dismisses it.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinInterstitialAdDialog extends Dialog {

    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAd ad;

    AppLovinInterstitialAdDialog(Context context) {
        super(context);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                displayListener.adHidden(ad);
            }
        });
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /** Without a loaded ad there is nothing to render: the load listener hears error 1. */
    public void showAndRender(AppLovinAd ad) {
        if (ad == null) {
            loadListener.failedToReceiveAd(1);
            return;
        }
        this.ad = ad;
        show();
        displayListener.adDisplayed(ad);
    }

    public void click() {
        clickListener.adClicked(ad);
    }
}
