/*
 * Moves the target by random offsets bounded by the smaller of params.scale and params.alpha, and
 * keeps each offset in the matrix until the step changes.
 */
package app.animation.effect;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

import java.util.Random;

// 每八分之一进度随机偏移一次
public class ShakeAnimator extends BaseAnimator {

  private int lastStep = -1;

  private void jitter() {
    float w = Math.min(params.scale, params.alpha);
    // Offsets fall within ±0.325w horizontally and ±0.2w vertically, so w = 100 allows up to 32.5
    // and 20.
    float dx = 0.65f * w / 2f * (new Random().nextFloat() * 2f - 1.0f);
    float dy = 0.4f * w / 2f * (new Random().nextFloat() * 2f - 1.0f);
    if (!glMode) {
      matrix.reset();
      matrix.preTranslate(dx, dy);
    } else {
      MatrixUtil.setIdentity(glMatrix);
      MatrixUtil.translate(glMatrix, dx, dy, 0f);
    }
  }

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    // Progress 1.0 gives step 8, which adds a ninth jitter. Because lastStep starts at -1, the
    // first call always jitters.
    int step = (int) (progress * 8);
    if (step != lastStep) {
      lastStep = step;
      jitter();
    }
  }
}
