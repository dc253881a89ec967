// Stand-in for the tracking plugin and its engine side (not rebuilt): keeps the premium keys and
// the app's PermissionDelegate, and records the events the app reports, in memory.
package app.bridge;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackingPlugin {
    public static final TrackingPlugin INSTANCE = new TrackingPlugin();
    public static Tracker tracker;

    private Application application;
    private boolean debug;
    private final List<String> keys = new ArrayList<>();
    private PermissionDelegate delegate;

    public interface Callback {
        void onDone();
    }

    /** Records the last flag and the count of events of each key. */
    public static final class Tracker {
        private final Map<String, Boolean> flags = new HashMap<>();
        private final Map<String, Integer> counts = new HashMap<>();

        public synchronized void logEvent(String key, Callback callback) {
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
            callback.onDone();
        }

        public synchronized void logFlaggedEventAsync(String key, boolean flag, Callback callback) {
            flags.put(key, flag);
            logEvent(key, callback);
        }

        public synchronized void logFlaggedEventOnce(String key, boolean flag, Callback callback) {
            if (!flags.containsKey(key)) {
                flags.put(key, flag);
                logEvent(key, callback);
            } else {
                callback.onDone();
            }
        }
    }

    public void initialize(Application application, boolean debug, List<String> keys, PermissionDelegate delegate) {
        this.application = application;
        this.debug = debug;
        this.keys.clear();
        this.keys.addAll(keys);
        this.delegate = delegate;
        tracker = new Tracker();
    }

    /** Whether the plugin is set up to take the app's events. */
    public static boolean hasFlag() {
        return tracker != null;
    }
}
