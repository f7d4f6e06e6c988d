/*
 * Shares in one of two ways. With a stored token it posts at once; otherwise it gets a request
 * token, holds the text in pendingText and opens the sign-in screen. handleActivityResult then
 * reads the verifier, trades it together with the request token for an access token, stores both
 * parts of that token and posts the held text. saveState and restoreState carry pendingText and
 * the request token across activity recreation.
 */
package android_support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telnovo.onlineradioapp.activities.TwitterAuthActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Posts to Twitter. Without a stored token it signs in through TwitterAuthActivity first and keeps
 * the access token and secret in AppPreferences.
 */
public class TwitterHelper extends SocialHelper {
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String CALLBACK_URL = "oauth://twitter";
    /**
     * Request code that lets handleActivityResult pick out the sign-in result.
     */
    private static final int REQUEST_CODE = 140;

    private final Twitter twitter = new Twitter();
    private RequestToken requestToken;
    /**
     * Non-null only while a sign-in started by share is waiting for its result.
     */
    private String pendingText;

    public TwitterHelper(Activity activity, Callback callback) {
        super(activity, callback);
        twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
    }

    @Override
    protected void share(String text) {
        try {
            if (!TextUtils.isEmpty(AppPreferences.getTwitterToken(activity))) {
                post(text);
            } else {
                requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
                pendingText = text;
                TwitterAuthActivity.launch(activity, requestToken.getAuthorizationURL(), REQUEST_CODE);
            }
        } catch (TwitterException e) {
            callback.onFailure(e);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and results that arrive when no share is waiting, are
        // ignored.
        if (requestCode != REQUEST_CODE || pendingText == null) {
            return;
        }
        String text = pendingText;
        // The pending text is cleared before any outcome, so a second result for the same sign-in
        // is ignored.
        pendingText = null;
        // The sign-in page ends at the callback URL, which carries the verifier.
        String url = resultCode == Activity.RESULT_OK && data != null ? TwitterAuthActivity.getUrl(data) : null;
        String verifier = url == null ? null : Uri.parse(url).getQueryParameter("oauth_verifier");
        if (TextUtils.isEmpty(verifier)) {
            callback.onFailure(new Exception("Twitter sign-in cancelled"));
            return;
        }
        try {
            // Uses the request token set by share, or the one that restoreState brought back.
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
            AppPreferences.setTwitterToken(activity, accessToken.getToken());
            AppPreferences.setTwitterSecret(activity, accessToken.getTokenSecret());
            post(text);
        } catch (TwitterException e) {
            callback.onFailure(e);
        }
    }

    private void post(String text) throws TwitterException {
        // The token and secret are read back from AppPreferences, so a stored sign-in and a fresh
        // one take the same path.
        twitter.setOAuthAccessToken(new AccessToken(AppPreferences.getTwitterToken(activity),
                AppPreferences.getTwitterSecret(activity)));
        twitter.updateStatus(text);
        callback.onSuccess();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putString("twitterText", pendingText);
        outState.putSerializable("twitterRequestToken", requestToken);
    }

    /**
     * Called by SocialHelper.create after recreation.
     */
    void restoreState(Bundle savedState) {
        pendingText = savedState.getString("twitterText");
        requestToken = (RequestToken) savedState.getSerializable("twitterRequestToken");
    }
}
