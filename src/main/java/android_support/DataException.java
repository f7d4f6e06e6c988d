/*
 * Checked exception that holds an optional detail message and nothing else.
 */
package android_support;

/*
 * Application internal exception class.
 */
public class DataException extends Exception {
	public DataException() {
		super();
	}
	
	public DataException(String detailMessage) {
		super(detailMessage);
	}
}
