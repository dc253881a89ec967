/*
 * Swings the item back and forth by rotating 135 × progress degrees, either through the Matrix or
 * through the custom position matrix.
 */
package app.animation;

import android.animation.TimeInterpolator;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 来回摆动
public class DiagonalRotateAnimator extends BaseEffect {

    public DiagonalRotateAnimator() {
        // Cubic pieces: 0 at t 0, -0.25 at t 0.25, 0 at t 0.5, 0.25 at t 0.75 and 0 at t 1, so the
        // swing goes one way and then the other.
        interpolator = new TimeInterpolator() { // y = f(x), x: 0->1, y: 0->0
            @Override
            public float getInterpolation(float t) {
                if (t < 0.25f) {
                    return -(0.25f - (0.25f - t) * (0.25f - t) * (0.25f - t) * 16f);
                } else if (t < 0.5f) {
                    return -((0.25f - t) * (0.25f - t) * (0.25f - t) * 16f + 0.25f);
                } else if (t < 0.75f) {
                    return 0.25f - (0.75f - t) * (0.75f - t) * (0.75f - t) * 16f;
                } else {
                    return (0.75f - t) * (0.75f - t) * (0.75f - t) * 16f + 0.25f;
                }
            }
        };
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        if (!hasCustomMatrix) {
            transform.reset();
            // The pivot is clipRect's horizontal centre at y 0, not the centre of the rect.
            transform.preRotate(135 * progress, clipRect.centerX(), 0);
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            // c is the midpoint of the first two transformed corner points, so {0,0,10,4} gives
            // (5,2); the rotation is sandwiched between translations by -c and +c.
            float[] t = MatrixUtils.transformCorners(null, tmpMatrixValues);
            float[] c = new float[2];
            c[0] = (t[0] + t[2]) / 2;
            c[1] = (t[1] + t[3]) / 2;
            MatrixUtils.translate(positionMatrix, -c[0], -c[1], 0.0f);
            MatrixUtils.rotate(positionMatrix, 135 * progress, 0.0f, 0.0f, -1.0f);
            MatrixUtils.translate(positionMatrix, c[0], c[1], 0.0f);
        }
    }
}
