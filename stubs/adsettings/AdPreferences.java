// Stand-in for the ad SDK's record of shown ad placements (ad service, not rebuilt): kept in memory.
package adsettings;

import java.util.HashMap;
import java.util.Map;

public class AdPreferences {
    private static final Map<String, Integer> shown = new HashMap<>();

    public static synchronized boolean hasShown(String key) {
        return shown.containsKey(key);
    }

    public static synchronized void markShown(String key, int count) {
        shown.put(key, count);
    }
}
