/*
 * Stateless linear conversions between a float value and slider progress, ratios, clip rates and
 * pixel counts. toRatio and toProgressOffset are inverses with an asymmetric slope: 500 progress
 * units per unit above 1 and 110 per unit below. toProgress and toSpeedLogged pair up with slope
 * 500 on both sides. toClipRate and toPixels pick a divisor or multiplier by an integer mode, and
 * modes 3 and 5 also depend on the sign of the value.
 */
package app.util2;

import app.util.AppLog;

import strings.StringDecoder;

public class SpeedMapper {
    private final float scale;

    public SpeedMapper() {
        this.scale = 1000.0f;
    }

    public int toProgress(float value) {
        // The scale cancels, leaving (value - 1) * 500 truncated, e.g. 1.5 gives 250.
        return (int) ((((value * this.scale) - this.scale) / 1000.0f) * 500.0f);
    }

    public float toSpeedLogged(float value) {
        // Inverse of toProgress, e.g. 250 gives 1.5; the input and result are logged.
        float result = (value / 500.0f) + 1.0f;
        String message = StringDecoder.decode("", "") + value + StringDecoder.decode("", "") + result;
        AppLog.error(StringDecoder.decode("", ""), message);
        return result;
    }

    /**
     * Divides value / 100 by the mode's divisor, e.g. mode 0 with 48 gives 0.48 / 24 = 0.02. Modes
     * 3 and 5 use divisor 8 for values at or below 0, and any mode not listed returns 0.
     */
    public float toClipRate(float value, int mode) {
        float result = 0.0f;
        switch (mode) {
            case 0:
                result = (value / 100.0f) / 24.0f;
                break;
            case 1:
                result = (value / 100.0f) / 40.0f;
                break;
            case 2:
                result = (value / 100.0f) / 15.0f;
                break;
            case 3:
                if (value > 0.0f) {
                    result = (value / 100.0f) / 6.0f;
                    break;
                } else {
                    result = (value / 100.0f) / 8.0f;
                    break;
                }
            case 4:
            case 6:
                result = (value / 100.0f) / 10.0f;
                break;
            case 5:
                if (value > 0.0f) {
                    result = (value / 100.0f) / 12.0f;
                    break;
                } else {
                    result = (value / 100.0f) / 8.0f;
                    break;
                }
            case 7:
                result = (value / 100.0f) / 12.0f;
                break;
        }
        return result;
    }

    public float toRatio(float value) {
        // Positive values use 500 per unit, while zero and negatives use 110, e.g. 250 gives 1.5
        // and -55 gives 0.5.
        return (value / (value > 0.0f ? 500.0f : 110.0f)) + 1.0f;
    }

    /**
     * Each multiplier is 100 times the matching toClipRate divisor, so this undoes toClipRate up
     * to truncation, e.g. mode 4 with 0.5 gives 500. Unlisted modes give 0.
     */
    public int toPixels(float value, int mode) {
        float result = 0.0f;
        switch (mode) {
            case 0:
                result = value * 2400.0f;
                break;
            case 1:
                result = value * 4000.0f;
                break;
            case 2:
                result = value * 1500.0f;
                break;
            case 3:
                if (value > 0.0f) {
                    result = value * 600.0f;
                    break;
                } else {
                    result = value * 800.0f;
                    break;
                }
            case 4:
            case 6:
                result = value * 1000.0f;
                break;
            case 5:
                if (value > 0.0f) {
                    result = value * 1200.0f;
                    break;
                } else {
                    result = value * 800.0f;
                    break;
                }
            case 7:
                result = value * 1200.0f;
                break;
        }
        return (int) result;
    }

    public int toProgressOffset(float value) {
        float offset = value - 1.0f;
        // Inverse of toRatio, e.g. 1.5 gives 250 and 0.5 gives -55.
        return (int) (((float) (offset > 0.0f ? 500 : 110)) * offset);
    }
}
