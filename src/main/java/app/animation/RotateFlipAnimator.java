/*
 * Spins the item a full 360 degrees over p. Category 16 and category 15 turn with opposite signs,
 * and any other category does nothing beyond the base update.
 */
package app.animation;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 旋转翻转
public class RotateFlipAnimator extends BaseEffect {

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        // Uses p rather than the inherited progress, so p 0.25 gives 90 degrees.
        float degree = p * 360;
        switch (item.category) {
            case 16:
                if (hasCustomMatrix) {
                    // 逆时针旋转
                    MatrixUtils.setIdentity(positionMatrix);
                    // The rotation is sandwiched between translations by -r and +r, where r is the
                    // image of (0,0) under tmpMatrixValues; this branch's sign is opposite to the
                    // Matrix branch below.
                    float[] o = {0.f, 0.f}, r = new float[2];
                    MatrixUtils.transformPoint(tmpMatrixValues, o, r);
                    MatrixUtils.translate(positionMatrix, -r[0], -r[1], 0.0f);
                    MatrixUtils.rotate(positionMatrix, degree, 0.0f, 0.0f, 1.0f);
                    MatrixUtils.translate(positionMatrix, r[0], r[1], 0.0f);
                } else {
                    // 逆时针旋转
                    getTransform().reset();
                    getTransform().preRotate(-degree, clipRect.centerX(), clipRect.centerY());
                }
                break;
            case 15:
                if (hasCustomMatrix) {
                    MatrixUtils.setIdentity(positionMatrix);
                    float[] o = {0.f, 0.f}, r = new float[2];
                    MatrixUtils.transformPoint(tmpMatrixValues, o, r);
                    MatrixUtils.translate(positionMatrix, -r[0], -r[1], 0.0f);
                    // Same steps as case 16, with the sign swapped in both branches.
                    MatrixUtils.rotate(positionMatrix, -degree, 0.0f, 0.0f, 1.0f);
                    MatrixUtils.translate(positionMatrix, r[0], r[1], 0.0f);
                } else {
                    getTransform().reset();
                    getTransform().preRotate(degree, clipRect.centerX(), clipRect.centerY());
                }
                break;
            default:
                break;
        }
    }
}
