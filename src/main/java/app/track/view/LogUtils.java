/*
 * Static logging helpers taking a tag and a message; both bodies are empty, so calls produce no
 * output.
 */
package app.track.view;

public class LogUtils {
	public static void logInfo(String tag, String content) {
	}

	public static void logDebug(String tag, String content) {
	}
}
