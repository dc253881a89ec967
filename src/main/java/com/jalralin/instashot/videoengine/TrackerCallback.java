/*
 * Receiver for error, event and timing reports, each as two strings.
 */
package com.jalralin.instashot.videoengine;

public interface TrackerCallback {
    int trackError(String str, String str2);

    int trackEvent(String str, String str2);

    int trackTiming(String str, String str2);
}
