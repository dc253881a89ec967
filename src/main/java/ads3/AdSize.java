/*
 * Names a remote setting holding comma-separated unit ids, with fallback ids used when the setting
 * is missing or empty.
 */
package ads3;

import appcore.CoreManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class AdSize {
    public static final AdSize EMPTY = new AdSize("", "");

    private final String key;
    private final String[] defaults;

    public AdSize(String key, String... s) {
        this.key = key;
        this.defaults = s;
    }

    public Queue<String> getQueue() {
        return new ArrayDeque<>(Arrays.asList(getValues()));
    }

    public String[] getValues() {
        String value = CoreManager.getProvider().getString(key, null);
        if (value == null || value.isEmpty()) return defaults;
        // No trimming is done: "a, b" yields "a" and " b".
        return value.split(",");
    }
}
