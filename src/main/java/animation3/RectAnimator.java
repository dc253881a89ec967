package animation3;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import model.TransformState;

public class RectAnimator extends ValueAnimator {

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
        if (evaluator == null) {
            evaluator = new RectEvaluator();
        }

        setEvaluator(evaluator);
    }

    static class RectEvaluator implements TypeEvaluator<TransformState> {

        private TransformState reusable;

        public RectEvaluator() {
        }

        @Override
        public TransformState evaluate(float fraction, TransformState from, TransformState to) {
            float f1 = from.x;
            float a = f1 + (to.x - f1) * fraction;
            float f2 = from.y;
            float b = f2 + (to.y - f2) * fraction;
            float f3 = from.scale;
            float c = f3 + (to.scale - f3) * fraction;
            float f4 = from.rotate;
            float d = f4 + (to.rotate - f4) * fraction;
            if (reusable == null) {
                reusable = new TransformState(a, b, c, d);
            } else {
                reusable.set(a, b, c, d);
            }
            return reusable;
        }
    }
}
