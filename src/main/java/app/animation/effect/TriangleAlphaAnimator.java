/*
 * Sets alpha from the raw progress argument rather than this.progress, so 0.1 and 0.9 both give
 * 0.4.
 */
package app.animation.effect;

import app.animation.BaseAnimator;

// 前四分之一渐显，中间保持不透明，最后四分之一渐隐
public class TriangleAlphaAnimator extends BaseAnimator {

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    if (progress < 0.25f) {
      alpha = 0f + 1.0f * progress * 4f;
    } else if (progress < 0.75f) {
      alpha = 1.0f;
    } else {
      alpha = 0f + 1.0f * (1.0f - progress) * 4f;
    }
  }
}
