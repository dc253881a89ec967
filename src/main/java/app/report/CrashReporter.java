/*
 * Keeps session key/value pairs in a static concurrent map and hands them, with exceptions and
 * events, to Logger under one tag. beginSession clears the map, so keys set before it are dropped.
 * setCustomKey, saveValue and setCurrentScreen fill the map, and each exception call formats the
 * map's current contents into its message. The report, log, reportException and saveValue
 * overloads only forward to the core methods, and none of the methods reads its Context argument.
 */
package app.report;

import android.app.Activity;
import android.content.Context;

import app.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the keys of the current session and writes them to the log together with each recorded exception and event.
 */
public class CrashReporter {
    private static final String TAG = "CrashReporter";
    /**
     * Static and shared by all callers across threads; entries last until the next beginSession
     * clears them.
     */
    private static final Map<String, String> customKeys = new ConcurrentHashMap<>();

    public static void beginSession(Context context, String session) {
        customKeys.clear();
        Logger.info(TAG, "session " + session);
    }

    public static void setCustomKey(Context context, String key, String value) {
        // ConcurrentHashMap throws on null values, so a null value is stored as an empty string; a
        // null key would still throw.
        customKeys.put(key, value == null ? "" : value);
    }

    public static void recordException(Throwable throwable) {
        // The map's toString gives text such as "keys {screen=home}", and the entry order is not
        // defined.
        Logger.errorWithThrowable(TAG, "keys " + customKeys, throwable);
    }

    public static void report(Throwable throwable) {
        recordException(throwable);
    }

    public static void logEvent(Context context, String event, String value) {
        Logger.info(TAG, event + ": " + value);
    }

    public static void reportException(Throwable throwable) {
        recordException(throwable);
    }

    public static void report(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void saveValue(Context context, String key, String value) {
        setCustomKey(context, key, value);
    }

    public static void log(String message) {
        Logger.info(TAG, message);
    }

    public static void log(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void setCurrentScreen(Activity activity, String screen) {
        // The fixed key "screen" means each call replaces the previous screen.
        setCustomKey(activity, "screen", screen);
        log("screen " + screen);
    }
}
