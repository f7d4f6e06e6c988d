// Stand-in for twitter4j's Twitter client: plain, no sign-in service or network, synchronous. The
// authorization URL is a local page whose link leads to the callback URL with an oauth_verifier;
// the access token follows from the verifier; a status update needs an access token and is logged.
package twitter4j;

import android.net.Uri;
import android.util.Log;

import java.util.UUID;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class Twitter {
    private String consumerKey;
    private AccessToken accessToken;

    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public RequestToken getOAuthRequestToken(String callbackURL) throws TwitterException {
        if (consumerKey == null) {
            throw new IllegalStateException("OAuth consumer key not supplied");
        }
        String link = callbackURL + "?oauth_verifier=" + UUID.randomUUID();
        return new RequestToken("data:text/html," + Uri.encode("<a href='" + link + "'>Authorize</a>"));
    }

    public AccessToken getOAuthAccessToken(RequestToken requestToken, String oauthVerifier) throws TwitterException {
        return new AccessToken("token-" + oauthVerifier, "secret-" + oauthVerifier);
    }

    public void setOAuthAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void updateStatus(String status) throws TwitterException {
        if (accessToken == null) {
            throw new TwitterException("Authentication credentials are missing");
        }
        Log.i("Twitter", "updateStatus: " + status);
    }
}
