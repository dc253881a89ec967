/*
 * Flips the target along one axis by scaling from 1 down to -1 and back to 1 across the progress
 * range, horizontally when params.comboType is 17 and vertically otherwise.
 */
package app.animation.effect;

import android.animation.FloatEvaluator;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class FlipScaleAnimator extends BaseAnimator {

  private FloatEvaluator evaluator = new FloatEvaluator();

  private boolean isHorizontalFlip() {
    return params.comboType == 17;
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    float scale;
    // Each half is remapped to 0..1 and written back into this.progress. For example, 0.25 becomes
    // 0.5 and gives scale 0, and 0.75 also becomes 0.5 and gives scale 0 on the way back.
    if (this.progress <= 0.5f) {
      this.progress *= 2;
      scale = (float) evaluator.evaluate(this.progress, 1.0f, -1.0f);
    } else {
      this.progress = (this.progress - 0.5f) * 2;
      scale = (float) evaluator.evaluate(this.progress, -1.0f, 1.0f);
    }
    if (glMode) {
      MatrixUtil.setIdentity(glMatrix);
      if (isHorizontalFlip()) {
        MatrixUtil.scale(glMatrix, scale, 1f, 1f);
      } else {
        MatrixUtil.scale(glMatrix, 1f, scale, 1f);
      }
    } else {
      matrix.reset();
      if (isHorizontalFlip()) {
        matrix.preScale(scale, 1.0f, bounds.centerX(), bounds.centerY());
      } else {
        matrix.preScale(1.0f, scale, bounds.centerX(), bounds.centerY());
      }
    }
  }
}
