/*
 * Rocks the item left and right by rotating 90 × progress degrees, about clipRect's centre or,
 * with a custom matrix, around the transformed origin.
 */
package app.animation;

import android.animation.TimeInterpolator;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 左右摆动
public class RotateAnimator extends BaseEffect {

    public RotateAnimator() {
        // Triangle wave: 0 at t 0, -0.25 at t 0.25, 0 at t 0.5, 0.25 at t 0.75 and back to 0 at t
        // 1; times 90 it spans -22.5 to 22.5 degrees.
        interpolator = new TimeInterpolator() { // y = f(x), x: 0->1, y: 0->0
            @Override
            public float getInterpolation(float t) {
                if (t < 0.25f) {
                    return -t;
                } else if (t < 0.5f) {
                    return -(0.5f - t);
                } else if (t < 0.75f) {
                    return t - 0.5f;
                } else {
                    return 1f - t;
                }
            }
        };
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        if (!hasCustomMatrix) {
            transform.reset();
            transform.preRotate(90 * progress, clipRect.centerX(), clipRect.centerY());
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            float[] o = {0.f, 0.f}, r = new float[2];
            // r is where (0,0) lands under tmpMatrixValues; the angle here has the opposite sign
            // to the Matrix branch's.
            MatrixUtils.transformPoint(tmpMatrixValues, o, r);
            MatrixUtils.translate(positionMatrix, -r[0], -r[1], 0.0f);
            MatrixUtils.rotate(positionMatrix, -90 * progress, 0.0f, 0.0f, 1.0f);
            MatrixUtils.translate(positionMatrix, r[0], r[1], 0.0f);
        }
    }
}
