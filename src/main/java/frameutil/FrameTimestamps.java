package frameutil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * The times of the video frames that have been decoded, per video path, so that a request for
 * another time can use the latest frame decoded at or before it.
 */
public class FrameTimestamps {
    private static final FrameTimestamps instance = new FrameTimestamps();

    private final Map<String, TreeSet<Long>> timesByPath = new HashMap<>();

    public static FrameTimestamps getInstance() {
        return instance;
    }

    public synchronized void addFrameTime(String path, long timestamp) {
        TreeSet<Long> times = timesByPath.get(path);
        if (times == null) {
            times = new TreeSet<>();
            timesByPath.put(path, times);
        }
        times.add(timestamp);
    }

    /** The latest recorded time at or before the given one, or null when there is none. */
    public synchronized Long findTimestamp(String path, long timestamp) {
        TreeSet<Long> times = timesByPath.get(path);
        return times == null ? null : times.floor(timestamp);
    }
}
