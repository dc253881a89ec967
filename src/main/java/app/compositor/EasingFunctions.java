/*
 * Maps a transition type number and a linear progress t in 0..1 to an eased progress. applyEasing
 * picks a curve by type range: cubic or octic ease-in-out, identity, a centred cubic, or a cubic
 * Bezier curve solved numerically through cubicBezierPoint and solveBezierY. Any type that matches
 * no range falls back to the cubic curve.
 */
package app.compositor;

import android.graphics.PointF;

public class EasingFunctions {

    private static float clamp01(float x) {
        // Values above 1 by more than 1e-6 are pulled back to 1, and negative values are raised to
        // 0, so tiny overshoots past 1 survive unchanged.
        if ((x - 1.0F) > 1.0e-6) {
            x = 1.0F;
        }
        if (x < 0.0) {
            x = 0.0F;
        }
        return x;
    }

    static float cubicBezierPoint(float t, float p0, float p1, float p2, float p3) {
        // Bernstein form of a cubic Bezier coordinate; at t = 0.5 the weights are 1/8, 3/8, 3/8
        // and 1/8 for p0..p3.
        float oneMinusT = 1 - t;
        float value00 = p0 * oneMinusT * oneMinusT * oneMinusT;
        float value10 = p1 * 3.0F * t * oneMinusT * oneMinusT;
        float value20 = p2 * 3.0F * t * t * oneMinusT;
        float value30 = p3 * t * t * t;

        float value04 = ((value00 + value10) + value20) + value30;
        return value04;
    }

    // Samples the curve at 50 points and interpolates y near the given x
    static float solveBezierY(float t, PointF p1, PointF p2) {
        // Tracks the closest sample so far (xDistCurrent, yCurrent) and the one before it
        // (xDistPrevious, yPrevious); both start at 0, which is also the curve's start point.
        float minDiff = Float.MAX_VALUE;
        float xDistCurrent = 0.0F;
        float xDistPrevious = 0.0F;
        float yPrevious = 0.0F;
        float yCurrent = 0.0F;
        float epsilon = Float.MIN_VALUE;

        int x = 0;
        while (x < 50) {
            // Samples v = x/49 span 0..1 in 50 steps, and the fixed endpoints 0 and 1 make the
            // curve run from (0,0) to (1,1).
            float v = x * (1.0F / 49);
            float xValue = cubicBezierPoint(v, 0.0F, p1.x, p2.x, 1.0F);
            float diff = xValue - t;
            // While the sampled x keeps getting closer to t, the window slides forward; the first
            // sample that is no closer ends the loop.
            if (Math.abs(diff) < minDiff) {
                minDiff = Math.abs(diff);
                float yValue = cubicBezierPoint(v, 0.0F, p1.y, p2.y, 1.0F);
                x++;
                yPrevious = yCurrent;
                yCurrent = yValue;
                xDistPrevious = xDistCurrent;
                xDistCurrent = xValue;
                continue;
            }

            // If the overshooting sample lies closer to t than the older neighbour, it replaces
            // that neighbour, so the pair brackets t from both sides.
            if (Math.abs(diff) < Math.abs(xDistPrevious - t)) {
                yPrevious = cubicBezierPoint(v, 0.0F, p1.y, p2.y, 1.0F);
                xDistPrevious = xValue;
            }
            break;
        }

        // Linear interpolation between the two kept samples; if their x values are equal, yCurrent
        // is returned as is to avoid dividing by zero.
        if (Math.abs(xDistPrevious - xDistCurrent) > epsilon) {
            return yCurrent + (t - xDistCurrent) * (yPrevious - yCurrent) / (xDistPrevious - xDistCurrent);
        } else {
            return yCurrent;
        }
    }

    static float easeInOutCubic(float t) {
        float easeVal;
        // Ease-in half: t = 0.25 gives 4 * 0.25³ = 0.0625, and t = 0.5 gives 0.5.
        if (t < 0.5d) {
            easeVal = 4.0f * t * t * t;//ease in
        } else {
            // Equals 1 + 4(t - 1)³; t = 0.75 gives 1 - 0.0625 = 0.9375, which mirrors the ease-in
            // half.
            easeVal = 1.0f + (t - 1.0f) * (t * 2f - 2f) * (t * 2f - 2f);//ease out
        }
        return clamp01(easeVal);
    }

    static float easeInOutOctic(float t) {
        if (t < 0.5d) {
            // 128 * t⁸ at t = 0.5 is 128 / 256 = 0.5, so the two halves meet at the midpoint; this
            // curve is not clamped.
            return 128 * t * t * t * t * t * t * t * t;
        } else {
            t = t - 1.0F;
            return 1.0F - 128 * t * t * t * t * t * t * t * t;
        }
    }

    static float applyEasing(int type, float t) {
        // Types not matched by any branch, such as 0, 32, 48 to 65 or above 79, reach the cubic
        // fallback at the end.
        if (type >= 1 && type <= 12) {
            return easeInOutCubic(t);//cubic
        } else if (type >= 13 && type <= 24) {
            return easeInOutOctic(t); //octic
        } else if (type >= 25 && type <= 27) {
            return t;
        } else if (type == 28 || type == 29) {
            return t;
        } else if (type == 30 || type == 31) {
            float easeVal = t;
            // Centred cubic that is fast at the ends and slow in the middle: t = 0.75 gives 0.5³ *
            // 0.5 + 0.5 = 0.5625.
            easeVal = (float) (Math.pow((easeVal - 0.5f) * 2.0f, 3.0) * 0.5 + 0.5);
            return easeVal;
        } else if (type == 34 || type == 35) {
            float easeVal = easeInOutCubic(t);
            return easeVal;
        } else if (type == 33) {
            return t;
        } else if (type == 36 || type == 37) {
            // Control points (0.5, 0) and (0, 1) define the Bezier curve that solveBezierY solves
            // for y at x = t.
            PointF point1 = new PointF(0.5f, 0f);
            PointF point2 = new PointF(0f, 1f);
            float easeVal = solveBezierY(t, point1, point2);
            return easeVal;
        } else if (type >= 38 && type <= 43
                || type >= 66 && type <= 72) {
            return t;
        } else if (type >= 44 && type <= 47) {
            return easeInOutOctic(t);
        } else if (type >= 73 && type <= 79) {
            return t;
        }
        return easeInOutCubic(t);
    }
}
