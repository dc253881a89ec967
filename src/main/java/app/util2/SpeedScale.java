/*
 * Maps playback speeds from 0.2 to 100 onto a linear position range and back. The range is cut
 * into eight equal-length segments, each covering one speed interval, so narrow speed intervals
 * get as much room as wide ones. speedToPosition and positionToSpeed invert each other up to the
 * rounding that positionToSpeed applies.
 */
package app.util2;

import app.util.Range2;

import java.util.Arrays;
import java.util.List;

public class SpeedScale {

    /**
     * Adjacent ranges share endpoints, and findSegmentIndex returns the first match. A boundary
     * speed such as 1.0 therefore falls in the lower segment, index 1.
     */
    private List<Range2<Float>> segments = Arrays.asList(
            new Range2<>(0.2f, 0.9f),
            new Range2<>(0.9f, 1.0f),
            new Range2<>(1.0f, 1.1f),
            new Range2<>(1.1f, 2.0f),
            new Range2<>(2.0f, 6.0f),
            new Range2<>(6.0f, 10.0f),
            new Range2<>(10.0f, 55.0f),
            new Range2<>(55.0f, 100.0f)
    );
    private float segmentLength;
    private float totalDuration;

    public SpeedScale(float totalLength) {
        totalDuration = totalLength;
        // With totalLength 800, each of the eight segments spans 100 units.
        segmentLength = totalDuration / segments.size();
    }

    private int findSegmentIndex(float speed) {
        for (int i = 0; i < segments.size(); i++) {
            Range2<Float> range = segments.get(i);
            if (speed >= range.getLower() && speed <= range.getUpper()) {
                return i;
            }
        }
        return -1;
    }

    public static int getMaxDuration() {
        return 600;
    }

    public static float getMaxSpeed() {
        return 100.0f;
    }

    public static float getMinSpeed() {
        return 0.2f;
    }

    /**
     * Floors to two decimals when fromOneSegment is true, otherwise to one: 1.057 becomes 1.05 or
     * 1.0.
     */
    public static float quantizeSpeed(float speed, boolean fromOneSegment) {
        return (float) ((fromOneSegment
                ? Math.floor(speed * 100) * 0.01f
                : Math.floor(speed * 10) * 0.1f));
    }

    public float speedToPosition(float speed) {
        // For any non-NaN input, clamping into [0.2, 100] makes findSegmentIndex find a segment,
        // so it never returns -1 here.
        speed = Math.min(100.0f, Math.max(speed, 0.2f));
        int si = findSegmentIndex(speed);

        Range2<Float> segment = segments.get(si);

        float percent = (speed - segment.getLower()) / (segment.getUpper() - segment.getLower());
        // Example with totalLength 800: speed 1.5 lies in segment 3 (1.1 to 2.0), so percent is
        // 0.444 and the position is 300 + 44.4 = 344.4.
        return si * segmentLength + percent * segmentLength;
    }

    public float positionToSpeed(float pos) {
        pos = Math.min(totalDuration, Math.max(pos, 0.0f));

        // The min keeps pos equal to totalDuration inside the last segment instead of indexing one
        // past the end.
        int si = Math.min((int) (pos / segmentLength), segments.size() - 1);
        Range2<Float> segment = segments.get(si);

        float segPos = (pos - si * segmentLength) / segmentLength;

        float speed = segment.getLower() + (segment.getUpper() - segment.getLower()) * segPos;
        // Segments 1 and 2 (0.9 to 1.1) keep two decimals and all others keep one. Example:
        // position 350 gives segment 3 at 0.5, speed 1.55, floored to 1.5.
        speed = Math.min(100.0f, Math.max(quantizeSpeed(speed, si == 1 || si == 2), 0.2f));
        return speed;
    }

}
