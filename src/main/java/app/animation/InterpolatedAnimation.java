/*
 * Drives value from startValue to 1 when playing forward, and from 1 back to startValue when
 * reversed, using a fraction remapped into [0, 1]. The constructor installs a cubic Bezier
 * interpolator whose control points depend on direction.
 */
package app.animation;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.graphics.PointF;

import app.util.BezierEasing;

public class InterpolatedAnimation extends DirectionalAnimation {

    protected float startValue = 0;

    private FloatEvaluator evaluator;
    private float progress;

    public InterpolatedAnimation() {
        // The reversed flag is read on each call, so flipping it switches the curve:
        // (0.3,0)-(0.4,1) forward and (0.6,0)-(0.7,1) reversed.
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                PointF p0, p1;
                if (!reversed) {
                    p0 = new PointF(0.3f, 0.0f);
                    p1 = new PointF(0.4f, 1.0f);
                } else {
                    p0 = new PointF(0.6f, 0.0f);
                    p1 = new PointF(0.7f, 1.0f);
                }
                return interpolateBezier(input, new PointF[]{p0,p1});
            }
        };
        evaluator = new FloatEvaluator();
    }

    @Override
    public void applyFraction(float fraction) {
        // Progress must be updated before super.applyFraction, which dispatches to applyForward or
        // applyReverse, and those read it.
        updateProgress(fraction);
        super.applyFraction(fraction);
    }

    @Override
    void applyForward() {
        value = evaluator.evaluate(progress, startValue, 1f);
    }

    @Override
    void applyReverse() {
        value = evaluator.evaluate(progress, 1f, startValue);
    }

    /**
     * Inputs outside [0,1], including NaN, pass through unchanged. A curve result outside [0,1]
     * falls back to x itself.
     */
    public float interpolateBezier(float x, PointF[] points) {
        if (!(x >= 0 && x <= 1)) {
            return x;
        }
        float d = BezierEasing.bezierValue(points[0], points[1], x);
        if (d < 0 || d > 1) {
            d = Math.min(1, Math.max(0, x));
        }
        return d;
    }

    // Fractions in (1, 2] are mapped back into [0, 1].
    protected void updateProgress(float fraction) {
        // For example, 1.25 gives 0.25, 2.5 clamps to 2 and gives 1, and -0.3 gives 0.
        fraction = Math.min(Math.max(0, fraction), 2.0f);
        if (fraction <= 1) {
            progress = fraction;
        } else {
            progress = fraction - 1;
        }
    }
}
