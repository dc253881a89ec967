/*
 * Converts between a 0–100 slider progress and a scale factor with a dead zone. Progress 45–55
 * means factor 1, 0–45 maps linearly from minFactor up to 1, and 55–100 from 1 up to maxFactor.
 * Until configure runs, minFactor and maxFactor are 0, so the factor conversions need it first.
 */
package app.util2;

import strings.StringDecoder;

public class SliderCurve {
    private static final String logTag = StringDecoder.decode("", "");
    private float targetFactor;
    private float maxFactor;
    private float minFactor;
    private float scale = 1;

    public static int centerOffset(int progress) {
        return progress - 50;
    }

    /**
     * Same dead zone in -50..50 offsets, e.g. p = 0 gives -50, p = 47 gives 0, and p = 75 gives
     * (20 / 45) * 50 truncated to 22.
     */
    public int progressToOffset(int p) {
        if (p < 45) {
            return (int) ((-50 * (45f - p)) / 45f);
        } else {
            p = p - 50;
            if (Math.abs(p) <= 5)
                return 0;
            return (int) ((p - 5) / 45f * 50);
        }
    }

    public float progressToFactor(int p) {
        float f;
        if (p < 45) {
            f = (1f - minFactor) * p / 45f + minFactor;
        } else {
            p = p - 50;
            if (Math.abs(p) <= 5)
                f = 1f;
            else {
                f = 1f + (maxFactor - 1f) * (p - 5) / 45f;
                // Snaps to targetFactor when within 0.02, so the configured factor is reachable
                // despite whole-number progress steps.
                if (Math.abs(f - targetFactor) < 0.02f)
                    f = targetFactor;

            }
        }
        // Every conversion overwrites scale, replacing the value passed to configure.
        scale = f;
        return f;
    }

    public int factorToProgress(float factor) {
        if (factor < 0.99f) {
            // Inverse of the lower branch; with minFactor 2/3, factor 0.8 gives 45 * 0.1333 /
            // 0.3333 = 18. Factors from 0.99 to 1.01 map to the centre 50.
            return (int) ((45f * (factor - minFactor)) / (1f - minFactor));
        } else if (factor > 1.01f) {
            return (int) (55f + 45f * (factor - 1f) / (maxFactor - 1f));
        } else {
            return 50;
        }
    }

    public int factorToOffset(float factor) {
        return factorToProgress(factor) - 50;
    }

    public void configure(float scale, float factor) {
        targetFactor = factor;
        // A target within 0.01 of 1 would leave the upper branch with almost no range, so 1.5 is
        // used instead; e.g. target 2 gives maxFactor 2, target 1 gives 1.5.
        maxFactor = Math.abs(targetFactor - 1) < 0.01f ? 1.5f : targetFactor;
        minFactor = 2 / 3f;
        this.scale = scale;
    }

    public float factorAtOffset(int offset) {
        return progressToFactor(offset + 50);
    }
}
