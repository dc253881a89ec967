package animation3;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import transform.TransformState;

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
    public void animateBetween(TransformState P1, TransformState P2) {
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
            float f1 = from.a;
            float a = f1 + (to.a - f1) * fraction;
            float f2 = from.b;
            float b = f2 + (to.b - f2) * fraction;
            float f3 = from.c;
            float c = f3 + (to.c - f3) * fraction;
            float f4 = from.d;
            float d = f4 + (to.d - f4) * fraction;
            if (reusable == null) {
                reusable = new TransformState(a, b, c, d);
            } else {
                reusable.set(a, b, c, d);
            }
            return reusable;
        }
    }
}
