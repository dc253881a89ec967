package app.util;

/**
 * Time labels from microseconds; the formats stand in {@link TimeUtils2}.
 */
public class TimeUtils extends TimeUtils2 {

    /** mm:ss, or h:m:ss past an hour. */
    public static String formatTime(long us) {
        return formatMicros(us);
    }

    public static String format(long us) {
        return formatMicros(us);
    }

    public static String toSeconds(long us) {
        return formatMicros(us);
    }

    /** A duration label with tenths of a second, e.g. "01:05.4". */
    public static String formatDuration(long us) {
        return formatMicrosWithTenths(us);
    }
}
