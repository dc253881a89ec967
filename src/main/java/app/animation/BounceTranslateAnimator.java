/*
 * Moves the item vertically by 0.7 × scaleY × progress, with progress following a curve that dips
 * to -1 at mid-animation.
 */
package app.animation;

import android.animation.TimeInterpolator;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 上下弹跳
public class BounceTranslateAnimator extends BaseEffect {

    public BounceTranslateAnimator() {
        // Piecewise parabolas: about 0 at t 0, a small bump of 0.1 at t 0.0875, about 0 again near
        // t 0.165 and t 0.835, -1 at t 0.5, then another bump of 0.1 at t 0.9125.
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                float v;
                if (t < 0.0875f) {
                    v = 0.1f - (0.0875f - t) * (0.0875f - t) * 13.0612f;
                } else if (t < 0.165f) {
                    v = 0.1f - (0.0875f - t) * (0.0875f - t) * 14.7059f;
                } else if (t < 0.835f) {
                    v = -(1f - (0.5f - t) * (0.5f - t) * 8.9107f);
                } else {
                    v = 0.1f - (0.9125f - t) * (0.9125f - t) * 16.6667f;
                }
                return v;
            }
        };
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        float[] t = new float[9];
        if (hasCustomMatrix) {
            MatrixUtils.setIdentity(positionMatrix);
            // This branch negates the offset, while the Matrix branch below uses it as is, so
            // scaleY 100 and progress -1 give 70 here and -70 there.
            MatrixUtils.translate(positionMatrix, 0, -item.scaleY * 0.7f * progress, 0);
        } else {
            transform.reset();
            transform.preTranslate(0, item.scaleY * 0.7f * progress);
            transform.getValues(t);
        }
    }
}
