/*
 * Slides the item along one axis by its scaleX or scaleY extent, with the direction chosen by
 * animation type 4 to 7. Without a custom matrix it uses the Matrix transform; with one it uses
 * the position matrix. Forward moves from an offset to 0, and reverse moves from 0 onward in the
 * same direction. For example, type 4 enters from -scaleX and exits toward +scaleX. Each hook runs
 * the eased speed update first and rebuilds its transform from identity.
 */
package animation;

import android.animation.FloatEvaluator;

import app.util.MatrixUtils;

public class TranslateAnimator extends EasedAnimator {

    private FloatEvaluator evaluator;{
        evaluator = new FloatEvaluator();
    }

    @Override
    public void applyForward() {
        super.applyForward();
        int type = item.inAnimationType;
        float x = 0;
        float y = 0;
        // At progress 0.25, type 5 gives x = 0.75·scaleX. Unknown types leave the item at the
        // origin.
        switch(type) {
            default: break;
            case 4:
                x = evaluator.evaluate(progress, -item.scaleX, 0);
                break;
            case 5:
                x = evaluator.evaluate(progress, item.scaleX, 0);
                break;
            case 6:
                y = evaluator.evaluate(progress, -item.scaleY, 0);
                break;
            case 7:
                y = evaluator.evaluate(progress, item.scaleY, 0);
                break;
        }

        if(!hasCustomMatrix) {
            transform.reset();
            transform.preTranslate(x, y);
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            // y is negated on this path; for example, type 6 at progress 0 gives y = -scaleY here,
            // which becomes +scaleY in positionMatrix.
            MatrixUtils.translate(positionMatrix, x, -y, 0);
        }
    }

    @Override
    public void applyReverse() {
        super.applyReverse();
        int type = item.outAnimationType;
        float x = 0;
        float y = 0;
        // Out types continue the entry motion: 4 exits to +scaleX, 5 to -scaleX, 6 to +scaleY and
        // 7 to -scaleY.
        switch(type) {
            default: break;
            case 4:
                x = evaluator.evaluate(progress, 0, item.scaleX);
                break;
            case 5:
                x = evaluator.evaluate(progress, 0, -item.scaleX);
                break;
            case 6:
                y = evaluator.evaluate(progress, 0, item.scaleY);
                break;
            case 7:
                y = evaluator.evaluate(progress, 0, -item.scaleY);
                break;
        }

        if(!hasCustomMatrix) {
            transform.reset();
            transform.preTranslate(x, y);
        } else {
            MatrixUtils.setIdentity(positionMatrix);
            MatrixUtils.translate(positionMatrix, x, -y, 0);
        }
    }
}
