/*
 * Converts between microsecond times and float fractions of a fixed total. It uses three reference
 * spans: a shift span capped at 5 s or a third of the total, a default span of at most 5 s, and a
 * duration range from 200 ms up to the total, capped at 5 s. Each to-fraction method and its
 * matching from-fraction method invert each other, apart from float rounding and truncation to
 * long.
 */
package app.util2;

import java.util.concurrent.TimeUnit;

public class DurationScaler {
    private static final long maxShiftMicros = TimeUnit.SECONDS.toMicros(5);
    private static final long minDurationMicros = TimeUnit.MILLISECONDS.toMicros(200);
    private static final long maxDurationMicros = TimeUnit.SECONDS.toMicros(5);
    private static final long defaultDurationMicros = TimeUnit.SECONDS.toMicros(5);
    private final long totalMicros;

    public DurationScaler(long totalMicros) {
        this.totalMicros = totalMicros;
    }

    private long getClampedShiftMicros() {
        // Example: a 9 s total gives min(5 s, 3 s) = 3 s.
        return Math.min(maxShiftMicros, totalMicros / 3);
    }

    private long clampDuration() {
        // Example: a 100 ms total still yields 200 ms because the lower bound wins; an 8 s total
        // yields 5 s.
        return Math.max(minDurationMicros, Math.min(totalMicros, maxDurationMicros));
    }

    private long clampDefaultSpan() {
        return Math.min(defaultDurationMicros, totalMicros);
    }

    public float toFraction(long micros) {
        // A zero total gives infinity or NaN rather than an exception, since this is float
        // division.
        return ((float) micros) / ((float) totalMicros);
    }

    public long fractionToMicros(float fraction) {
        return (long) (((float) totalMicros) * fraction);
    }

    public long scaleMicros(float factor, long micros) {
        return (long) (((float) micros) * factor);
    }

    public long fractionOfShift(float fraction) {
        return (long) (((float) getClampedShiftMicros()) * fraction);
    }

    public float toShiftFraction(long micros) {
        return ((float) micros) / ((float) getClampedShiftMicros());
    }

    public long fractionOfSpan(float fraction) {
        return (long) (((float) clampDefaultSpan()) * fraction);
    }

    public float toSpanFraction(long micros) {
        return ((float) micros) / ((float) clampDefaultSpan());
    }

    public long interpolateDuration(float fraction) {
        long clampDuration = clampDuration();
        long min = minDurationMicros;
        // Linear from 200 ms to clampDuration; with a 2 s total, fraction 0.5 gives 200000 + 0.5 ×
        // 1800000 = 1100000 µs.
        return (long) (((float) min) + (fraction * ((float) (clampDuration - min))));
    }

    public float inverseInterpolate(long micros) {
        long clampDuration = clampDuration();
        long min = minDurationMicros;
        // For a total of 200 ms or less, clampDuration equals the minimum, so the divisor is zero
        // and the float result is infinite or NaN.
        return ((float) (micros - min)) / ((float) (clampDuration - min));
    }
}
