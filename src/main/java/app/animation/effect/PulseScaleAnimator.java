/*
 * Pulses the target's size. The installed interpolator dips slightly below 0 and then peaks at 1,
 * and applyProgress maps this.progress to a uniform scale around the bounds centre, or around the
 * GL origin.
 */
package app.animation.effect;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class PulseScaleAnimator extends BaseAnimator {

  private FloatEvaluator evaluator = new FloatEvaluator();

  public PulseScaleAnimator() {
    super();
    interpolator = new TimeInterpolator() {
      @Override
      public float getInterpolation(float paramFloat) {
        // Uses the same breakpoints as the bounce curve with the sign flipped, so 0.0875 gives
        // -0.1 and 0.5 gives 1.
        if (paramFloat < 0.0875f) {
          return -(0.1f - (0.0875f - paramFloat) * (0.0875f - paramFloat) * 13.0612f);
        } else if (paramFloat < 0.165f) {
          return -(0.1f - (0.0875f - paramFloat) * (0.0875f - paramFloat) * 14.7059f);
        } else if (paramFloat < 0.835f) {
          return 1.0f - (0.5f - paramFloat) * (0.5f - paramFloat) * 8.9107f;
        } else {
          return -(0.1f - (0.9125f - paramFloat) * (0.9125f - paramFloat) * 16.6667f);
        }
      }
    };
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    // FloatEvaluator gives 1 + 0.6 * progress, so 1 maps to 1.6 and -0.1 maps to 0.94.
    float scale = (float) evaluator.evaluate(this.progress, 1.0f, 1.6f);
    if (!glMode) {
      matrix.reset();
      matrix.preScale(scale, scale, bounds.centerX(), bounds.centerY());
    } else {
      MatrixUtil.setIdentity(glMatrix);
      MatrixUtil.scale(glMatrix, scale, scale, 1f);
    }
  }
}
