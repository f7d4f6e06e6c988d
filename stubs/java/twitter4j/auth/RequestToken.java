// Stand-in for twitter4j's OAuth request token: plain; it carries only the authorization URL.
package twitter4j.auth;

import java.io.Serializable;

public class RequestToken implements Serializable {
    private final String authorizationURL;

    public RequestToken(String authorizationURL) {
        this.authorizationURL = authorizationURL;
    }

    public String getAuthorizationURL() {
        return authorizationURL;
    }
}
