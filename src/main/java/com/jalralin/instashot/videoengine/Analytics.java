/*
 * Forwards error, event and timing reports to one static TrackerCallback; while none is set, each
 * report is silently dropped.
 */
package com.jalralin.instashot.videoengine;

public class Analytics {
    private static TrackerCallback callback;

    public static void reportError(String str, String str2) {
        // Reading the field once keeps the null check and the call on the same callback if
        // setCallback swaps it meanwhile; the returned int is discarded.
        TrackerCallback trackerCallback = callback;
        if (trackerCallback != null) {
            trackerCallback.trackError(str, str2);
        }
    }

    public static void reportEvent(String str, String str2) {
        TrackerCallback trackerCallback = callback;
        if (trackerCallback != null) {
            trackerCallback.trackEvent(str, str2);
        }
    }

    public static void reportTiming(String str, String str2) {
        TrackerCallback trackerCallback = callback;
        if (trackerCallback != null) {
            trackerCallback.trackTiming(str, str2);
        }
    }

    public static void setCallback(TrackerCallback trackerCallback) {
        callback = trackerCallback;
    }
}
