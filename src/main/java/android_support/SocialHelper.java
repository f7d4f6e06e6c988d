package android_support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnovo.onlineradioapp.R;

/**
 * Posts a station title to a social network and reports the outcome to the callback. A pending
 * share survives recreation through saveState and create.
 */
public abstract class SocialHelper {
    private static final String KEY = "socialHelper";

    public interface Callback {
        void onSuccess();

        void onFailure(Exception e);
    }

    protected final Activity activity;
    protected final Callback callback;

    protected SocialHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Rebuilds the helper that saveState wrote into savedState; null when none was saved.
     */
    public static SocialHelper create(Bundle savedState, Activity activity, Callback callback) {
        String name = savedState.getString(KEY);
        if (FacebookHelper.class.getSimpleName().equals(name)) {
            return new FacebookHelper(activity, callback);
        }
        if (TwitterHelper.class.getSimpleName().equals(name)) {
            TwitterHelper helper = new TwitterHelper(activity, callback);
            helper.restoreState(savedState);
            return helper;
        }
        return null;
    }

    public void shareRadio(String title) {
        share(activity.getString(R.string.share_radio_text, title));
    }

    public void shareVideo(String title) {
        share(activity.getString(R.string.share_video_text, title));
    }

    public void saveState(Bundle outState) {
        outState.putString(KEY, getClass().getSimpleName());
    }

    protected abstract void share(String text);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);
}
