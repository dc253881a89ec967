/*
 * Scales the item by factors chosen from its in or out animation type. Without a custom matrix it
 * scales about the clip rect's center; with one it scales the position matrix. Each hook runs the
 * eased speed update first, then sets the scale. The transform is rebuilt from identity every
 * step, so scales never pile up across frames.
 */
package animation;

import android.animation.FloatEvaluator;

import app.util.MatrixUtils;

import strings.StringDecoder;

public class ScaleAnimator extends EasedAnimator {
    private FloatEvaluator evaluator;{
        evaluator = new FloatEvaluator();
    }

    @Override
    public void applyForward() {
        super.applyForward();
        float animatedScale = 1.0f;
        float scale = 1.0f;
        int animationType = item.outAnimationType;
        if (animationType == -100) {
            animatedScale = 1.04f;
        }
        animationType = item.inAnimationType;
        // Type 2 grows from 0.5 to 1.0 and type 3 shrinks from 1.5 to 1.0, so at progress 0.5 they
        // give 0.75 and 1.25. Type -100 goes from 1.0 to 1.04. Any other in-type keeps the value
        // set by the out-type check above.
        switch(animationType) {
            default: break;
            case -100:
                animatedScale = evaluator.evaluate(progress, 1.0f, 1.04f);
                break;
            case 2:
                animatedScale = evaluator.evaluate(progress, 0.5f, 1.0f);
                break;
            case 3:
                animatedScale = evaluator.evaluate(progress, 1.5f, 1.0f);
                break;
        }
        System.out.println(StringDecoder.decode("", "") + animatedScale);
        scale = animatedScale;
        if(!hasCustomMatrix) {
            transform.reset();
            transform.preScale(scale, scale, clipRect.centerX(), clipRect.centerY());
        } else {
            // The matrix path scales x and y with z left at 1 and no pivot, unlike the center
            // pivot used on the Matrix path.
            MatrixUtils.setIdentity(positionMatrix);
            MatrixUtils.scale(positionMatrix, scale, scale, 1.0f);
        }
    }

    @Override
    public void applyReverse() {
        super.applyReverse();
        float animatedScale = 1.0f;
        int animationType = item.outAnimationType;
        // Out type 2 grows to 1.5 and type 3 shrinks to 0.5. For -100, a result of exactly 1
        // (progress 0) becomes 1.04, the scale the -100 forward animation ends at.
        switch (animationType) {
            default: break;
            case -100:
                animatedScale = evaluator.evaluate(progress, 1.0f, 0.9);
                animatedScale = animatedScale == 1 ? 1.04f : animatedScale;
                break;
            case 2:
                animatedScale = evaluator.evaluate(progress, 1.0f, 1.5f);
                break;
            case 3:
                animatedScale = evaluator.evaluate(progress, 1.0f, 0.5f);
                break;
        }
        System.out.println(StringDecoder.decode("", "") + animatedScale);
        float scale = animatedScale;
        if(!hasCustomMatrix) {
            transform.reset();
            transform.preScale(scale, scale, clipRect.centerX(), clipRect.centerY());
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            MatrixUtils.scale(positionMatrix, scale, scale, 1.0f);
        }
    }
}
