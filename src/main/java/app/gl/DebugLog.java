/*
 * Logging entry points with empty bodies, so each call does nothing.
 */
package app.gl;

public class DebugLog {
    public static void logDebug(String log){
    }
    public static void logError(String log){
    }
    public static void logDebugTagged(String tag,String log){
    }

    public static void logErrorTagged(String tag,String log){
    }
}
