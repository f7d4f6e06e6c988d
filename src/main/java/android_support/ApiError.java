package android_support;

/**
 * Error code and message of a failed API call.
 */
public class ApiError {
    final int code;
    private final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
