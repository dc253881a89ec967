/*
 * Pulses the item by scaling both axes by the same factor, about clipRect's centre or about the
 * origin of the custom matrix.
 */
package app.animation;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 用脉冲
public class PulseScaleAnimator extends BaseEffect {

    private FloatEvaluator evaluator = new FloatEvaluator();

    public PulseScaleAnimator() {
        // Negates the bounce curve: slight negative dips near the start and the end, rising to 1
        // at t 0.5.
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                if (t < 0.0875f) {
                    return -(0.1f - (0.0875f - t) * (0.0875f - t) * 13.0612f);
                } else if (t < 0.165f) {
                    return -(0.1f - (0.0875f - t) * (0.0875f - t) * 14.7059f);
                } else if (t < 0.835f) {
                    return 1f - (0.5f - t) * (0.5f - t) * 8.9107f;
                } else {
                    return -(0.1f - (0.9125f - t) * (0.9125f - t) * 16.6667f);
                }
            }
        };
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        // FloatEvaluator yields 1 + 0.6 × progress, so progress 1 gives 1.6 and progress -0.1
        // gives 0.94, a brief shrink before the swell.
        float s = evaluator.evaluate(progress, Float.valueOf(1f), Float.valueOf(1.6f));
        if (!hasCustomMatrix) {
            transform.reset();
            transform.preScale(s, s, clipRect.centerX(), clipRect.centerY());
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            MatrixUtils.scale(positionMatrix, s, s, 1);
        }
    }
}
