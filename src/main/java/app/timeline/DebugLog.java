/*
 * Logging entry points with empty bodies, so calls to them produce no output.
 */
package app.timeline;

public class DebugLog {

    public static void logDebug(String tag, String message) {
    }

    public static void logWarning(String tag, String message) {
    }

}
