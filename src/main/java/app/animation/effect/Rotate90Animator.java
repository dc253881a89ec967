/*
 * Rocks the target around a pivot with a triangle-wave interpolator scaled by 90 degrees.
 */
package app.animation.effect;

import android.animation.TimeInterpolator;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class Rotate90Animator extends BaseAnimator {

  public Rotate90Animator() {
    super();
    interpolator = new TimeInterpolator() {
      @Override
      public float getInterpolation(float input) {
        // The curve is piecewise linear: 0.25 gives -0.25, 0.5 gives 0 and 0.75 gives 0.25, so the
        // angle swings to -22.5 and +22.5 degrees.
        if (input < 2f / 8) {
          return -input;
        } else if (input < 4f / 8) {
          return -(1f / 2f - input);
        } else if (input < 6f / 8) {
          return input - 1f / 2f;
        } else {
          return 1f - input;
        }
      }
    };
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    if (!glMode) {
      matrix.reset();
      matrix.preRotate(this.progress * 90f, bounds.centerX(), bounds.centerY());
    } else {
      MatrixUtil.setIdentity(glMatrix);
      float[] p = new float[2];
      // The GL pivot comes from MatrixUtil.transformPoint on originalPoints and the origin, and
      // the angle is negated here relative to the canvas branch.
      MatrixUtil.transformPoint(originalPoints, new float[]{0f, 0f}, p);
      MatrixUtil.translate(glMatrix, -p[0], -p[1], 0f);
      MatrixUtil.rotate(glMatrix, -this.progress * 90f, 0f, 0f, 1f);
      MatrixUtil.translate(glMatrix, p[0], p[1], 0f);
    }
  }
}
