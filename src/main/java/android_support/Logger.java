/*
 * Accepts log messages and discards them, since log has an empty body.
 */
package android_support;

public class Logger {

	public static void log(String message) {
	}
}
