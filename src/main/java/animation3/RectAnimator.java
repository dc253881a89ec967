/*
 * Animates from one TransformState to another on a decelerating curve, interpolating x, y, scale
 * and rotate linearly. setTransforms passes both endpoints to setObjectValues, which installs one
 * shared RectEvaluator, and stores TransformState.hasChanged for the pair in changed.
 */
package animation3;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import model.TransformState;

public class RectAnimator extends ValueAnimator {

    /**
     * Result of TransformState.hasChanged for the last pair given to setTransforms; false until
     * that is called.
     */
    private boolean changed = false;

    public boolean getChanged() {
        return changed;
    }

    public RectAnimator() {
        super();
        setInterpolator(new DecelerateInterpolator(1.5f));

    }
    private RectEvaluator evaluator;
    public void setTransforms(TransformState P1, TransformState P2) {
        setObjectValues(P1, P2);
        this.changed = TransformState.hasChanged(P1, P2);
    }

    @Override
    public void setObjectValues(Object... values) {
        super.setObjectValues(values);
        // Created on the first call only, so every later value pair reuses the same evaluator and
        // its result object.
        if (evaluator == null) {
            evaluator = new RectEvaluator();
        }

        setEvaluator(evaluator);
    }

    static class RectEvaluator implements TypeEvaluator<TransformState> {

        /**
         * Single result object overwritten on each evaluate call; a caller that keeps a frame's
         * value must copy it first.
         */
        private TransformState reusable;

        public RectEvaluator() {
        }

        @Override
        public TransformState evaluate(float fraction, TransformState from, TransformState to) {
            float fromX = from.x;
            // Linear blend, e.g. from.x 10, to.x 30 and fraction 0.25 give 10 + 20 * 0.25 = 15; y,
            // scale and rotate use the same formula.
            float x = fromX + (to.x - fromX) * fraction;
            float fromY = from.y;
            float y = fromY + (to.y - fromY) * fraction;
            float fromScale = from.scale;
            float scale = fromScale + (to.scale - fromScale) * fraction;
            float fromRotate = from.rotate;
            float rotate = fromRotate + (to.rotate - fromRotate) * fraction;
            if (reusable == null) {
                reusable = new TransformState(x, y, scale, rotate);
            } else {
                reusable.set(x, y, scale, rotate);
            }
            return reusable;
        }
    }
}
