/*
 * Maps an input in [0, 2] onto [0, totalRange] piecewise linearly. Each of the three input
 * segments, 0–0.5, 0.5–1 and 1–2, gets an equal third of the output, and inverseAt maps back. With
 * the default range 300, x = 0.5 gives 100, x = 1 gives 200 and x = 1.5 gives 250.
 */
package app.util2;

import app.util.Range2;

import java.util.Arrays;
import java.util.List;

public class SegmentedCurve {
    private float totalRange;
    private float segmentLength;
    private List<Range2<Float>> segments = Arrays.asList(
            new Range2<>(0f, 0.5f),
            new Range2<>(0.5f, 1f),
            new Range2<>(1.0f, 2.0f)
    );

    public SegmentedCurve() {
        this(300);
    }

    public SegmentedCurve(float range) {
        this.totalRange = range;
        this.segmentLength = totalRange / segments.size();
    }

    /**
     * Bounds are inclusive and the first match wins, so a shared boundary such as 0.5 falls in the
     * lower segment. -1 comes back only for inputs outside every segment, which valueAt rules out
     * by clamping.
     */
    private int findSegment(float x) {
        for (int i = 0; i < segments.size(); ++i) {
            Range2<Float> range = segments.get(i);
            if (x >= range.getLower() && x <= range.getUpper()) {
                return i;
            }
        }
        return -1;
    }

    public float valueAt(float x) {
        x = Math.min(2, Math.max(x, 0));
        int segment = findSegment(x);
        Range2<Float> range = segments.get(segment);
        float length = range.getUpper() - range.getLower();
        float offset = x - range.getLower();
        return offset / length * segmentLength + segment * segmentLength;
    }

    /**
     * Inputs at or below 0.01 give 0; otherwise x * 100 is truncated, e.g. 0.457 gives 45.
     */
    public int toPercent(float x) {
        if (x <= 0.01f)
            return 0;
        return (int) (x * 100);
    }

    public float inverseAt(float x) {
        x = Math.min(totalRange, Math.max(x, 0));
        // The segment index counts whole segmentLengths. x = 300 with the default range gives
        // index 3, which is capped to segment 2, so offset 100 and perc 1 yield 1 + 1 = 2.
        float si = (int) (x / segmentLength);
        int segment = (int) Math.min(si, segments.size() - 1);
        float offset = x - segment * segmentLength;
        float perc = offset / segmentLength;
        // lerp
        Range2<Float> range = segments.get(segment);
        float length = range.getUpper() - range.getLower();
        x = range.getLower() + length * perc;
        // Snaps results within 0.005 of 2 to exactly 2, absorbing float rounding at the top end.
        if (Math.abs(x - 2) < 0.005f)
            x = 2;
        return Math.min(2, Math.max(x, 0));
    }
}
