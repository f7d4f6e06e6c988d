package android_support;

/**
 * Receives the failures of an ApiRequest.
 */
public interface ApiErrorListener {
    /** Reason codes for answers that never came. */
    int REASON_NO_RESPONSE = 1;
    int REASON_TIMEOUT = 2;

    /**
     * The server answered with an error status; body is the answer's text.
     */
    void onError(int status, String body);

    /**
     * No answer came: status is 0 and reason one of the REASON_ codes.
     */
    void onError(int status, int reason);
}
