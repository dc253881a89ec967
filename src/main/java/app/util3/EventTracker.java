/*
 * Static logEvent and trackScreen hooks whose bodies are empty, so calls have no effect.
 */
package app.util3;

import java.util.HashMap;

public class EventTracker {

    private static final HashMap<String, Long> eventTimes = new HashMap<>();

    public static void logEvent(String event1, String event2) {}

    public static void trackScreen(String screenName) {}
}
