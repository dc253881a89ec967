/*
 * Rocks the target back and forth. The interpolator's cubic pieces are scaled by a fixed 135
 * degrees in applyProgress, with a different pivot for canvas and GL drawing.
 */
package app.animation.effect;

import android.animation.TimeInterpolator;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class Rotate135Animator extends BaseAnimator {

  public Rotate135Animator() {
    super();
    interpolator = new TimeInterpolator() {
      @Override
      public float getInterpolation(float input) {
        // Traced values: input 0 gives 0, 0.25 gives -0.25, 0.5 gives 0, 0.75 gives 0.25 and 1
        // gives 0, so the angle reaches about -33.75 and +33.75 degrees.
        if (input < 1f / 4f) {
          return -(1f / 4f - (1f / 4f - input) * (1f / 4f - input) * (1f / 4f - input) * 16f);
        } else if (input < 2f / 4f) {
          return -(1f / 4f + (1f / 4f - input) * (1f / 4f - input) * (1f / 4f - input) * 16f);
        } else if (input < 3f / 4f) {
          return 1f / 4f - (3f / 4f - input) * (3f / 4f - input) * (3f / 4f - input) * 16f;
        } else {
          return 1f / 4f + (3f / 4f - input) * (3f / 4f - input) * (3f / 4f - input) * 16f;
        }
      }
    };
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    if (!glMode) {
      matrix.reset();
      matrix.preRotate(this.progress * 135.0f, bounds.centerX(), 0f);
    } else {
      MatrixUtil.setIdentity(glMatrix);
      // The GL pivot p is the midpoint of the first two coordinate pairs that transformCorners
      // returns. The matrix translates by -p, rotates about the negative z axis and translates
      // back.
      float[] rect = MatrixUtil.transformCorners(null, originalPoints);
      float[] p = new float[2];
      p[0] = (rect[0] + rect[2]) / 2f;
      p[1] = (rect[1] + rect[3]) / 2f;
      MatrixUtil.translate(glMatrix, -p[0], -p[1], 0f);
      MatrixUtil.rotate(glMatrix, this.progress * 135.0f, 0f, 0f, -1f);
      MatrixUtil.translate(glMatrix, p[0], p[1], 0f);
    }
  }
}
