/*
 * Linear time helpers: interpolate maps a progress fraction to a time clamped between two bounds,
 * and getProgress does the reverse.
 */
package com.jalralin.instashot.common;

import app.util.DecimalValue;

public class TimeUtils {

    /**
     * The scaled difference is added to left and then clamped. Example: left 100, right 200,
     * progress 0.5 gives 150; progress 1.5 gives 250, which is clamped to 200.
     */
    public static long interpolate(long left, long right, float progress) {
        DecimalValue delta = new DecimalValue(right - left);
        long value = delta.multiply(progress).toLong() + left;
        if (value < left) {
            return left;
        } else if (value > right) {
            return right;
        } else {
            return value;
        }
    }

    public static float getProgress(long position, long startTime, long endTime) {
        // The division is done in float, so equal start and end times give infinity or NaN instead
        // of throwing.
        return (position - startTime) * 1.0f / (endTime - startTime);
    }


}
