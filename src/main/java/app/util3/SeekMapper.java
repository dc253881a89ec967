/*
 * Maps a value range onto pixel positions of a bar that is range pixels wide. The mapping is
 * piecewise linear: min sits at pixel 0, mid at the centre and max at range. The two halves can
 * cover different value spans, so resolution differs on each side of the centre. mapPixelToValue
 * inverts mapValueToPixel up to rounding.
 */
package app.util3;

public class SeekMapper {
    private float max;
    private float mid;
    private float min;
    private float range;

    /**
     * Arguments come in the order max, mid, min, range; mid must differ from both min and max, or
     * the divisions give infinity or NaN.
     */
    public SeekMapper(float max, float mid, float min, float range) {
        this.max = max;
        this.mid = mid;
        this.min = min;
        this.range = range;
    }

    public float mapValueToPixel(float value) {
        // Values outside min..max are clamped first. Example with min 0, mid 1, max 4, range 100:
        // 0.5 maps to round(50 * 0.5 / 1) = 25.
        float clampedValue = Math.min(this.max, Math.max(value, this.min));
        if (clampedValue <= this.mid) {
            return ((float) Math.round((this.range / 2.0f) * (clampedValue - this.min) / (this.mid - this.min)));
        }
        // Upper half, same example: 2.5 maps to 50 + round(50 * 1.5 / 3) = 75.
        return (this.range / 2.0f) + ((float) Math.round((this.range / 2.0f) * (clampedValue - this.mid) / (this.max - this.mid)));
    }

    public float mapPixelToValue(float pixelPosition) {
        // Pixels are clamped to 0..range. With the same numbers, pixel 75 gives (75 - 50) * (3 /
        // 50) + 1 = 2.5, and the result is rounded to one decimal place.
        float pixel = Math.min(this.range, Math.max(pixelPosition, 0.0f));
        float value;
        if (pixel <= this.range / 2.0f) {
            value = this.min + ((pixel) * ((this.mid - this.min) / (this.range / 2.0f)));
        } else {
            value = ((pixel - (this.range / 2.0f)) * ((this.max - this.mid) / (this.range / 2.0f))) + this.mid;
        }
        return ((float) Math.round(value * 10.0f)) * 0.1f;
    }
}
