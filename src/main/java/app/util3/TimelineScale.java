/*
 * Converts between absolute durations and fractions for a timeline of fixed total length, all in
 * microseconds. From the total it derives three windows (max, default and zoom) besides the full
 * length. Each window has paired conversions, duration to fraction and fraction to duration.
 * Fractions scale linearly, and casts to long truncate.
 */
package app.util3;

import java.util.concurrent.TimeUnit;

public class TimelineScale {

    /**
     * The limits are in microseconds: 5 s is 5,000,000 and 200 ms is 200,000.
     */
    private static final long MAX_DURATION_US = TimeUnit.SECONDS.toMicros(5);
    private static final long MIN_DURATION_US = TimeUnit.MILLISECONDS.toMicros(200);
    private static final long CAP_DURATION_US = TimeUnit.SECONDS.toMicros(5);
    private static final long LIMIT_DURATION_US = TimeUnit.SECONDS.toMicros(5);

    private final long duration;

    public TimelineScale(long duration) {
        this.duration = duration;
    }

    /**
     * A third of the total, capped at 5 s: a 9 s timeline gives 3 s, a 30 s timeline gives 5 s.
     */
    private long getMaxVisibleDuration() {
        return Math.min(MAX_DURATION_US, duration / 3);
    }

    /**
     * The total capped at 5 s but never below 200 ms: 9 s gives 5 s, 100 ms gives 200 ms.
     */
    private long getMinVisibleDuration() {
        return Math.max(MIN_DURATION_US, Math.min(duration, CAP_DURATION_US));
    }

    /**
     * The total capped at 5 s: 9 s gives 5 s, 2 s gives 2 s.
     */
    private long getDefaultVisibleDuration() {
        return Math.min(LIMIT_DURATION_US, duration);
    }

    public float durationToFraction(long duration) {
        // Float division, so a total of 0 gives infinity or NaN rather than an exception.
        return (float) duration / this.duration;
    }

    public long fractionToDuration(float fraction) {
        return (long) (duration * fraction);
    }

    public long fractionToMaxDuration(float fraction) {
        return (long) (getMaxVisibleDuration() * fraction);
    }

    public float durationToMaxFraction(long duration) {
        return (float) duration / getMaxVisibleDuration();
    }

    public long fractionToDefaultDuration(float fraction) {
        return (long) (getDefaultVisibleDuration() * fraction);
    }

    public float durationToDefaultFraction(long duration) {
        return (float) duration / getDefaultVisibleDuration();
    }

    /**
     * Fraction 0 gives 200 ms and fraction 1 gives getMinVisibleDuration. For a 9 s total, 0.5
     * gives 200,000 + 4,800,000 * 0.5 = 2,600,000 µs.
     */
    public long fractionToZoomDuration(float fraction) {
        return (long) (MIN_DURATION_US +
                (getMinVisibleDuration() - MIN_DURATION_US) * fraction);
    }

    /**
     * Inverse of fractionToZoomDuration. The span is zero when the total is 200 ms or less, and
     * the float division then yields infinity or NaN.
     */
    public float zoomDurationToFraction(long duration) {
        return (float) (duration - MIN_DURATION_US) /
                (getMinVisibleDuration() - MIN_DURATION_US);
    }
}
