/*
 * Maps values from 0 to 2 onto a track of totalRange (300 by default) that is split into three
 * equal parts, covering 0 to 0.5, 0.5 to 1 and 1 to 2, so 1 sits two thirds of the way along.
 * toPosition and toValue invert each other and clamp their inputs.
 */
package app.util3;

import app.util.Segment;

import java.util.Arrays;
import java.util.List;

public class SegmentedScale {
    private List<Segment<Float>> segments;
    private float totalRange;
    private float segmentSize;

    public SegmentedScale() {
        this(300);
    }

    public SegmentedScale(float totalRange) {
        segments = Arrays.asList(
                new Segment<>(0f, 0.5f),
                new Segment<>(0.5f, 1f),
                new Segment<>(1f, 2f));
        this.totalRange = totalRange;
        segmentSize = totalRange / segments.size();

    }

    private int findSegment(float v) {
        for (int i = 0; i < segments.size(); ++i) {
            Segment<Float> seg = segments.get(i);
            if (v >= seg.getLower() && v <= seg.getUpper()) {
                return i;
            }
        }
        return -1;
    }

    public float toPosition(float value) {
        // Clamping keeps the value inside a segment. 0.5 matches the first segment because bounds
        // are inclusive, giving position 100; 1.5 falls in the third segment at half, giving 200 +
        // 50 = 250.
        value = Math.min(2f, Math.max(value, 0f));
        int segIdx = findSegment(value);
        Segment<Float> seg = segments.get(segIdx);
        float segBound = (value - seg.getLower()) / (seg.getUpper() - seg.getLower());
        return segIdx * segmentSize +
                segBound * segmentSize;
    }

    public int toPercent(float value) {
        // Values up to 0.01 give 0, and others truncate, so 0.456 gives 45.
        return value <= 0.01f ? 0 : (int)(value * 100);
    }

    public float toValue(float pos) {
        // The upper clamp is totalRange, so positions beyond the track map to the maximum.
        pos = Math.min(totalRange, Math.max(pos, 0f));
        // Capping the index keeps pos == totalRange in the last segment instead of past the end.
        int segIdx = Math.min((int)(pos / segmentSize), segments.size() - 1);
        // Position 250 gives segment index 2 and segPos 0.5, so the result is 1 + 1 * 0.5 = 1.5.
        float segPos =  (pos - segIdx * segmentSize) / segmentSize;

        Segment<Float> seg = segments.get(segIdx);
        float result = seg.getLower() + (seg.getUpper() - seg.getLower()) * segPos;
        // Snaps results within 0.005 of 2 to exactly 2, absorbing float error at the top of the
        // track.
        result = Math.abs(result - 2f) < 0.005f ? 2f : result;
        return Math.min(2, Math.max(result, 0));
    }
}
