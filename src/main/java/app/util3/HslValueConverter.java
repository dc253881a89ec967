/*
 * Pure arithmetic conversions between slider progress and adjustment amounts, each with its
 * inverse; the only state is the constant base of 1000.
 */
package app.util3;

import app.util.Logger;

public class HslValueConverter {
    private final float base = 1000f;

    public int progressToOffset(float progress) {
        // For example, progress 1.5 gives (1500 - 1000) / 1000 * 500 = 250, and progress 1 gives
        // 0; the int cast truncates toward zero.
        return (int)(((progress * base - 1000) / 1000f) * 500);
    }

    public float progressToScale(float progress) {
        // Progress 250 gives 250 / 500 + 1 = 1.5.
        float value = progress / 500f + 1;
        Logger.error("HslHelper", "progress=" + progress + ", value=" + value);
        return value;
    }

    /**
     * Scales a percentage by a divisor set per mode, and modes 3 and 5 use different divisors for
     * positive and non-positive v. Mode 0 with v 48 gives 0.48 / 24 = 0.02; an unknown mode gives
     * 0.
     */
    public float valueForMode(float v, int mode) {
        switch (mode) {
            case 0:
                return (v / 100f) / 24f;
            case 1:
                return (v / 100f) / 40f;
            case 2:
                return (v / 100f) / 15f;
            case 3:
                return v > 0 ? (v / 100) / 6f : (v / 100) / 8f;
            case 4:
            case 6:
                return (v / 100f) / 10f;
            case 5:
                return v > 0 ? (v / 100f) / 12f : (v / 100f) / 8f;
            case 7:
                return (v / 100f) / 12f;
        }

        return 0;
    }

    public float toRatio(float value) {
        // Positive values divide by 500 and the rest by 110: 250 gives 1.5 and -55 gives 0.5.
        float level = value > 0 ? 500f : 110f;
        return value / level + 1f;
    }

    /**
     * Inverse of valueForMode: 0.02 in mode 0 gives 48, truncated to an int; an unknown mode gives
     * 0.
     */
    public int toAmountForMode(float value, int mode) {
        float result = 0f;
        switch (mode) {
            case 0:
                result = 2400f * value ;
                break;
            case 1:
                result = 4000f * value ;
                break;
            case 2:
                result = 1500 * value ;
                break;
            case 3:
                result =  value > 0 ? 600 * value : 800 * value ;
                break;
            case 4:
            case 6:
                result = 1000 * value ;
                break;
            case 5:
                result = value > 0 ? 1200 * value : 800 * value ;
                break;
            case 7:
                result = 1200 * value;
        }
        return (int)result;
    }

    public int toProgressOffset(float value) {
        // Inverse of toRatio: 0.5 becomes -0.5, then -0.5 * 110 = -55.
        value = value - 1f;
        float level = value > 0 ? 500f : 110f;
        return (int)(value * level);
    }
}
