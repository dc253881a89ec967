/*
 * Floors timestamps to fixed steps: 90500000 becomes 60000000, and 700000 becomes 660000.
 */
package app.thumbnail.cache;

public class TimeUtils {
    /**
     * 向下取整到分钟
     */
    public static long floorToMinute(long timestamp) {
        return timestamp / 60000000L * 60000000L;
    }

    /**
     * 向下取整到段（330毫秒）
     */
    public static long floorToSegment(long timestamp) {
        // Same 330000 step that ImageRequestUtils uses for segment keys.
        return timestamp / 330000L * 330000L;
    }
}
