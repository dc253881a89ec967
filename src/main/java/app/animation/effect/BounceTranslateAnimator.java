/*
 * Produces a vertical bounce. The constructor installs a piecewise-parabola interpolator, and
 * applyProgress turns this.progress, as left by super.applyProgress, into a y offset scaled by 0.7
 * * params.alpha. It writes that offset into glMatrix or the canvas matrix, depending on glMode.
 */
package app.animation.effect;

import android.animation.TimeInterpolator;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class BounceTranslateAnimator extends BaseAnimator {

  public BounceTranslateAnimator() {
    super();
    interpolator = new TimeInterpolator() {
      @Override
      public float getInterpolation(float input) {
        // Traced values: input 0 gives about 0, 0.0875 gives 0.1, 0.5 gives -1 and 0.9125 gives
        // 0.1, and the pieces meet near 0 at 0.165 and 0.835.
        if (input < 0.0875f) {
          return 0.1f - (0.0875f - input) * (0.0875f - input) * 13.0612f;
        } else if (input < 0.165f) {
          return 0.1f - (0.0875f - input) * (0.0875f - input) * 14.7059f;
        } else if (input < 0.835f) {
          return -(1.0f - (0.5f - input) * (0.5f - input) * 8.9107f);
        } else {
          return 0.1f - (0.9125f - input) * (0.9125f - input) * 16.6667f;
        }
      }
    };
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    float[] values = new float[9];
    if (glMode) {
      MatrixUtil.setIdentity(glMatrix);
      // The GL branch negates the offset that the canvas branch uses.
      MatrixUtil.translate(glMatrix, 0f, -params.alpha * 0.7f * this.progress, 0f);
    } else {
      matrix.reset();
      matrix.preTranslate(0f, params.alpha * 0.7f * this.progress);
      matrix.getValues(values);
    }
  }
}
