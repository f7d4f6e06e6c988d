/*
 * Checked exception that carries an ApiError and uses its message as the exception message. The
 * code-and-message constructors build the ApiError, and every other constructor hands off to the
 * error-plus-cause constructor.
 */
package android_support;

/**
 * Application level exception wrapping an ApiError.
 */
public class ApiException extends Exception {
	ApiError error;

	public ApiException(ApiError err) {
		this(err, null);
	}
	public ApiException(int code, String message) {
		this(new ApiError(code, message));
	}
	
	public ApiException(ApiError err, Exception inner) {
		super(err.getMessage(), inner);
		error = err;
	}
	
	public ApiException(int code, String message, Exception inner) {
		this(new ApiError(code, message), inner);
	}
	
	public ApiError getError() {
		return error;
	}
}
