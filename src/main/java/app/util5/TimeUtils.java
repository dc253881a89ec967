/*
 * Measures elapsed time in milliseconds from a nanosecond start value taken from nowNanos.
 */
package app.util5;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.os.SystemClock;

public final class TimeUtils {
    /**
     * Multiplier of 1e-6, so 2,500,000 ns becomes 2.5 ms.
     */
    private static final double NANOS_TO_MILLIS = 1.0 / Math.pow(10, 6);

    public static double elapsedMillis(long startTimeNanos) {
        return (nowNanos() - startTimeNanos) * NANOS_TO_MILLIS;
    }

    @TargetApi(VERSION_CODES.JELLY_BEAN_MR1)
    public static long nowNanos() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
