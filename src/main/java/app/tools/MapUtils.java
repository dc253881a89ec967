package app.tools;

import java.util.Map;

public final class MapUtils {

    private MapUtils() {
    }

    /**
     * The value stored under key, or defaultValue when the key is absent.
     */
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        return value != null || map.containsKey(key) ? value : defaultValue;
    }
}
