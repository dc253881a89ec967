/*
 * Spins the target one full turn over the progress range, in one direction when params.comboType
 * is 15 and the opposite direction when it is 16. Any other value leaves both matrices untouched.
 */
package app.animation.effect;

import app.animation.BaseAnimator;
import app.util.MatrixUtil;

public class RotateAnimator extends BaseAnimator {

  @Override
  public void applyProgress(float progress) {
    super.applyProgress(progress);
    // Uses the progress argument rather than this.progress, so 0.25 gives 90 degrees.
    float rotateDegree = 360.0f * progress;
    switch (params.comboType) {
      case 15:
        // For each type, the GL branch uses the opposite sign from the canvas branch and pivots at
        // a point transformed from originalPoints and the origin.
        if (glMode) {
          MatrixUtil.setIdentity(glMatrix);
          float[] p = new float[2];
          MatrixUtil.transformPoint(originalPoints, new float[]{0f, 0f}, p);
          MatrixUtil.translate(glMatrix, -p[0], -p[1], 0f);
          MatrixUtil.rotate(glMatrix, -rotateDegree, 0f, 0f, 1f);
          MatrixUtil.translate(glMatrix, p[0], p[1], 0f);
        } else {
          getMatrix().reset();
          getMatrix().preRotate(rotateDegree, bounds.centerX(), bounds.centerY());
        }
        break;
      case 16:
        if (glMode) {
          MatrixUtil.setIdentity(glMatrix);
          float[] p = new float[2];
          MatrixUtil.transformPoint(originalPoints, new float[]{0f, 0f}, p);
          MatrixUtil.translate(glMatrix, -p[0], -p[1], 0f);
          MatrixUtil.rotate(glMatrix, rotateDegree, 0f, 0f, 1f);
          MatrixUtil.translate(glMatrix, p[0], p[1], 0f);
        } else {
          getMatrix().reset();
          getMatrix().preRotate(-rotateDegree, bounds.centerX(), bounds.centerY());
        }
        break;
    }
  }
}
