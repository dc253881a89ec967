/*
 * Shakes the item: p is cut into eighths, and on each new eighth the item jumps to a fresh random
 * offset sideways and vertically, sized from the smaller scale.
 */
package app.animation;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

import java.util.Random;

// 上下左右移动
public class JitterAnimator extends BaseEffect {

    /**
     * Starting at -1 makes the first update always jitter; p 1.0 yields step 8, a ninth position.
     */
    private int lastStep = -1;

    private void applyJitter() {
        float min = Math.min(item.scaleX, item.scaleY);
        // nextFloat's [0,1) maps to [-1,1), so with min 100 the offsets span [-32.5, 32.5) in x
        // and [-20, 20) in y.
        float distanceX = min * 0.65f / 2 * (new Random().nextFloat() * 2 - 1);
        float distanceY = min * 0.4f / 2 * (new Random().nextFloat() * 2 - 1);
        if (!hasCustomMatrix) {
            transform.reset();
            transform.preTranslate(distanceX, distanceY);
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            MatrixUtils.translate(positionMatrix, distanceX, distanceY, 0);
        }
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        int step = (int) (p * 8);
        if (step != lastStep) {
            lastStep = step;
            applyJitter();
        }
    }
}
