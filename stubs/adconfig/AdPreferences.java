// Stand-in for the ad SDK's stored values (ad service, not rebuilt): kept in memory for the run.
package adconfig;

import java.util.HashMap;
import java.util.Map;

public class AdPreferences {
    private static final Map<String, Long> values = new HashMap<>();

    public static synchronized long getLong(String key, long defaultValue) {
        Long value = values.get(key);
        return value == null ? defaultValue : value;
    }

    public static synchronized void putLong(String key, long value) {
        values.put(key, value);
    }
}
