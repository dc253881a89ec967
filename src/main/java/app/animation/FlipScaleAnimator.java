/*
 * Flips the item by scaling one axis from 1 to -1 and back to 1 over progress. Category 17 scales
 * x and every other category scales y.
 */
package app.animation;

import android.animation.FloatEvaluator;

import graphics.effect.BaseEffect;
import app.util.MatrixUtils;

// 翻转
public class FlipScaleAnimator extends BaseEffect {

    private FloatEvaluator evaluator = new FloatEvaluator();

    private boolean isHorizontalFlip() {
        return item.category == 17;
    }

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        float s;
        // Each half is remapped to 0..1 in the inherited progress field and then interpolated
        // linearly: progress 0.25 becomes 0.5 and gives s 0, and progress 0.5 gives s -1.
        if (progress <= 0.5f) {
            progress *= 2;
            s = evaluator.evaluate(progress, Float.valueOf(1f), Float.valueOf(-1f));
        } else {
            progress = (progress - 0.5f) * 2;
            s = evaluator.evaluate(progress, Float.valueOf(-1f), Float.valueOf(1f));
        }

        if (hasCustomMatrix) {
            MatrixUtils.setIdentity(positionMatrix);
            if (isHorizontalFlip()) {
                MatrixUtils.scale(positionMatrix, s, 1f, 1f);
            } else {
                MatrixUtils.scale(positionMatrix, 1f, s, 1f);
            }
        } else {
            transform.reset();
            if (isHorizontalFlip()) {
                // The Matrix branch scales about clipRect's centre, whereas the custom branch
                // scales the identity, which is about its origin.
                transform.preScale(s, 1f, clipRect.centerX(), clipRect.centerY());
            } else {
                transform.preScale(1f, s, clipRect.centerX(), clipRect.centerY());
            }
        }
    }
}
