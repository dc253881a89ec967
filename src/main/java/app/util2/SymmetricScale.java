/*
 * Maps values in [startValue, endValue] to positions in [0, rangeSize] using two linear pieces
 * that meet at midValue, which lands at rangeSize / 2, and maps positions back the same way. Both
 * directions clamp their input to the range first. The constructor takes end before mid before
 * start.
 */
package app.util2;

public class SymmetricScale {
    private float endValue;
    private float midValue;
    private float startValue;
    private float rangeSize;

    public SymmetricScale(float endValue, float midValue, float startValue, float rangeSize) {
        this.endValue = endValue;
        this.midValue = midValue;
        this.startValue = startValue;
        this.rangeSize = rangeSize;
    }

    public float valueToPosition(float value) {
        float max = Math.max(value, this.startValue);
        float end = this.endValue;
        float min = Math.min(end, max);
        float mid = this.midValue;
        if (min > mid) {
            float range = this.rangeSize;
            // Example with start 0, mid 1, end 4 and range 100: value 2.5 gives 50 + round(50 ×
            // 1.5 / 3) = 75.
            return (range / 2.0f) + Math.round(((range / 2.0f) * (min - mid)) / (end - mid));
        }
        float range = this.rangeSize;
        float start = this.startValue;
        // In the same example, value 0.5 gives round(50 × 0.5 / 1) = 25; positions are rounded to
        // whole units.
        return Math.round(((range / 2.0f) * (min - start)) / (mid - start));
    }

    public float positionToValue(float position) {
        float max = Math.max(position, 0.0f);
        float range = this.rangeSize;
        float min = Math.min(range, max);
        float start = this.startValue;
        float mid = this.midValue;
        float base = start;
        float slope = (mid - start) / (range / 2.0f);
        if (min > range / 2.0f) {
            base = mid;
            slope = (this.endValue - mid) / (range / 2.0f);
            min -= range / 2.0f;
        }
        // Rounds to one decimal, within float error: position 75 gives 25 × (3 / 50) + 1 = 2.5.
        return Math.round((((min * slope) + base) * 10.0f)) * 0.1f;
    }
}
