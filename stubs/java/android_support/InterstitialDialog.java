// Stand-in for the rewarded-video SDK's interstitial dialog: a plain Dialog that renders nothing. A
// test finds it as the latest dialog, clicks it and dismisses it.
package android_support;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialDialog extends Dialog {

    private AdClickListener clickListener;
    private AdDisplayListener displayListener;
    private AdLoadListener loadListener;
    private LoadedAd ad;

    InterstitialDialog(Context context) {
        super(context);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                displayListener.adHidden(ad);
            }
        });
    }

    public void setAdClickListener(AdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdLoadListener(AdLoadListener listener) {
        loadListener = listener;
    }

    /** Without a loaded ad there is nothing to render: the load listener hears error 1. */
    public void showAndRender(LoadedAd ad) {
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
