/*
 * Maps playback speeds between 0.2 and 100 to positions on a progress bar and back, giving each of
 * eight speed ranges an equal share of the bar. speedToProgress finds the range that holds a speed
 * and interpolates linearly inside it. progressToSpeed inverts that and rounds the result, to 0.01
 * in the two ranges around 1.0 and to 0.1 elsewhere.
 */
package app.util3;

import app.util.Segment;

import java.util.Arrays;
import java.util.List;

public class SpeedProgressMapper {
    private float maxSpeed;
    private float stepSize;

    // 每段速度区间在进度条上占相同长度
    private List<Segment<Float>> segments;

    public SpeedProgressMapper(float maxSpeed) {
        segments = Arrays.asList(
                new Segment<>(0.2f, 0.9f),
                new Segment<>(0.9f, 1.0f),
                new Segment<>(1.0f, 1.1f),
                new Segment<>(1.1f, 2.0f),
                new Segment<>(2.0f, 6.0f),
                new Segment<>(6f, 10f),
                new Segment<>(10f, 55f),
                new Segment<>(55f, 100f)
        );
        // Here maxSpeed is the upper bound of progress values, separate from the static
        // getMaxSpeed. With 600 from getMaxProgress, each range gets 75 units.
        this.maxSpeed = maxSpeed;
        // stepSize derives from the constructor argument, and progressToSpeed clamps against the
        // same value.
        stepSize = maxSpeed / segments.size();
    }

    public static int getMaxProgress() {
        return 600;
    }

    public static float getMaxSpeed() {
        return 100;
    }

    public static float getMinSpeed() {
        return 0.2f;
    }

    public static float roundSpeed(float speed, boolean isFinalValue) {
        // isFinalValue true floors to two decimals and false floors to one, so 1.234 becomes 1.23
        // or 1.2.
        return (float) (isFinalValue ? Math.floor(speed * 100) * 0.01f : Math.floor(speed * 10) * 0.1f);
    }

    private int findSegmentIndex(float speed) {
        for (int i = 0; i < segments.size(); ++i) {
            Segment<Float> segment = segments.get(i);
            // A shared endpoint such as 1.0 matches the earlier range first, and both ranges give
            // the same progress for it. The method returns -1 only for speeds outside 0.2 to 100.
            if (speed >= segment.getStart() && speed <= segment.getEnd()) {
                return i;
            }
        }
        return -1;
    }

    public float speedToProgress(float speed) {
        float clampedSpeed = Math.min(100f, Math.max(speed, 0.2f));
        int segIndex = findSegmentIndex(clampedSpeed);
        Segment<Float> segment = segments.get(segIndex);
        float localRatio = (clampedSpeed - segment.getStart()) / (segment.getEnd() - segment.getStart());
        // Example with a span of 600: speed 1.55 lies in range 3 (1.1 to 2.0), its ratio is 0.45 /
        // 0.9 = 0.5, and progress is 3 × 75 + 0.5 × 75 = 262.5.
        return segIndex * stepSize + localRatio * stepSize;
    }

    public float progressToSpeed(float progress) {
        float clampedProgress = Math.min(maxSpeed, Math.max(progress, 0f));
        int segIndex = (int) (clampedProgress / stepSize);
        // The cap keeps progress equal to the span in the last range, giving local 1.0 and speed
        // 100, instead of index 8, which is out of bounds.
        segIndex = Math.min(segIndex, segments.size() - 1);
        float localProgress = (clampedProgress - segIndex * stepSize) / stepSize;

        Segment<Float> segment = segments.get(segIndex);
        float current = segment.getStart() + (segment.getEnd() - segment.getStart()) * localProgress;
        // Ranges 1 and 2 cover 0.9 to 1.1, where the finer rounding keeps values like 0.95
        // distinct.
        boolean isFinal = segIndex == 1 || segIndex == 2;
        float value = roundSpeed(current, isFinal);
        return Math.min(100f, Math.max(value, 0.2f));
    }

}
