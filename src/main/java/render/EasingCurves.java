/*
 * Maps a normalized progress t to an eased value. applyEasing chooses the curve from an integer
 * flag: cubic or septic ease-in-out, identity, a centered cubic, or a cubic Bezier from (0,0) to
 * (1,1) that is solved numerically for y at a given x.
 */
package render;

import android.graphics.PointF;

public class EasingCurves {

    private static float clampUnit(float t) {
        // Values above 1 by no more than 1e-6 are left unchanged; anything below 0 becomes 0.
        if (t - 1.0f > 0.000001) {
            t = 1.0f;
        }
        if (t < 0.0f) {
            t = 0.0f;
        }
        return t;
    }

    /**
     * Bernstein form of a one-dimensional cubic Bezier, with a and d at t=0 and t=1.
     */
    static float cubicBezier(float t, float a, float b, float c, float d) {
        return a * (1 - t) * (1 - t) * (1 - t)
                + b * 3 * t * (1 - t) * (1 - t)
                + c * 3 * t * t * (1 - t)
                + d * t * t * t;
    }

    /**
     * Samples t at 50 even steps from 0 to 1, keeping the closest sample (cx, cy) and the previous
     * closest (lx, ly). It stops at the first sample that does not improve, and takes that sample
     * as (lx, ly) if it is nearer than the previous one. It then linearly interpolates y between
     * the two points. When their x values coincide, cy is returned.
     */
    static float solveBezierX(float x, PointF point1, PointF point2) {
        float cx = 0.0f;
        float cy = 0.0f;
        float lx = 0.0f;
        float ly = 0.0f;
        float minResidual = Float.MAX_VALUE;
        for (int i = 0; i < 50; i++) {
            float t = i * (1.0f / 49);
            float bx = cubicBezier(t, 0.0f, point1.x, point2.x, 1.0f);
            float residual = (bx - x);
            if (Math.abs(residual) < minResidual) {
                minResidual = Math.abs(residual);
                lx = cx;
                ly = cy;
                cx = bx;
                cy = cubicBezier(t, 0.0f, point1.y, point2.y, 1.0f);
                continue;
            }

            if (Math.abs(residual) < Math.abs(lx - x)) {
                lx = cubicBezier(t, 0.0f, point1.x, point2.x, 1.0f);
                ly = cubicBezier(t, 0.0f, point1.y, point2.y, 1.0f);
            }
            break;
        }

        float dx = lx - cx;
        if (Math.abs(dx) <= Float.MIN_VALUE) {
            return cy;
        }
        return cy + (x - cx) * (ly - cy) / dx;

    }

    static float easeInOutCubic(float time) {
        float result;
        // For example, t=0.25 gives 4·0.015625 = 0.0625, and t=0.75 gives f=-0.5 and 1 +
        // (-0.25)(0.25) = 0.9375.
        if (time < 0.5) {
            result = 4 * time * time * time;
        } else {
            float f = time * 2 - 2;
            result = 1 + (time - 1) * f * f;
        }
        return clampUnit(result);
    }

    static float easeInOutSeptic(float time) {
        if (time < 0.5) {
            // This branch is not clamped. For example, t=0.25 gives 128·0.25^8 ≈ 0.00195.
            return 128 * time * time * time * time * time * time * time * time;
        }
        float p = time - 1;
        return 1 - 128 * p * p * p * p * p * p * p * p;
    }


    static float applyEasing(int flag, float t) {
        if (flag >= 1 && flag <= 12) {
            return easeInOutCubic(t);
        } else if (flag >= 13 && flag <= 24) {
            return easeInOutSeptic(t);
        } else if (flag == 25 || flag == 26 || flag == 27 || flag == 28 || flag == 29) {
            return t;
        } else if (flag == 31 || flag == 30) {
            // Steep at both ends and flat at the middle. For example, t=0.75 gives 0.5 + 0.5·0.125
            // = 0.5625.
            return (float) (0.5 + 0.5 * Math.pow(2 * (t - 0.5f), 3));
        } else if (flag == 33) {
            return t;
        } else if (flag == 34 || flag == 35) {
            return easeInOutCubic(t);
        } else if (flag == 36 || flag == 37) {
            return solveBezierX(t, new PointF(0.5f, 0.0f), new PointF(0.0f, 1.0f));
        } else if ((flag >= 38 && flag <= 43) || (flag >= 66 && flag <= 72)) {
            return t;
        } else if (flag >= 44 && flag <= 47) {
            return easeInOutSeptic(t);
        } else if (flag >= 73 && flag <= 79) {
            return t;
        } else {
            // Flags not matched above (0 or less, 32, 48–65, above 79) fall back to
            // easeInOutCubic.
            return easeInOutCubic(t);
        }
    }


}
