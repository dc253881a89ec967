/*
 * Adds cubic Bezier easing and a speed value on top of the directional dispatch. updateProgress
 * folds the raw progress into phaseProgress before the superclass call. That order matters because
 * the forward and reverse hooks read the current phase when they interpolate speed between
 * startValue and 1.
 */
package animation;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.graphics.PointF;

import app.util.BezierEasing;

public class EasedAnimator extends DirectionalAnimator {
    protected float startValue = 0.0f;
    private FloatEvaluator evaluator;
    private float phaseProgress;

    public EasedAnimator() {
        interpolator = new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                // The curve is picked on every call from the current reversed flag, so switching
                // direction mid-run changes the easing at once.
                PointF[] points = reversed ? new PointF[]{new PointF(0.6f, 0.0f), new PointF(0.7f, 1.0f)} : new PointF[]{new PointF(0.3f, 0.0f), new PointF(0.4f, 1.0f)};
                return easeBezier(v, points);
            }
        };
        evaluator = new FloatEvaluator();
    }

    @Override
    public void updateProgress(float progress) {
        setProgress(progress);
        super.updateProgress(progress);
    }

    @Override
    void applyForward() {
        speed = evaluator.evaluate(phaseProgress, startValue, 1.0f);
    }

    @Override
    void applyReverse() {
        speed = evaluator.evaluate(phaseProgress, 1.0f, startValue);
    }

    public  float easeBezier(float value, PointF[] controlPoints) {
        // Inputs outside [0,1] pass through unchanged. A curve result outside [0,1] is replaced by
        // the input clamped into range.
        if(!(value >= 0 && value <= 1)) return value;
        float c = BezierEasing.bezierValue(controlPoints[0], controlPoints[1], value);
        if(c < 0 || c > 1) c = Math.min(1f, Math.max(0f, value));
        return c;
    }

    protected void setProgress(float progress) {
        // Progress is clamped to [0,2] and folded into one phase. For example, 1.5 gives 0.5,
        // while exactly 1.0 stays 1.0 instead of wrapping to 0.
        progress = Math.min(Math.max(0, progress), 2.0f);

        if (progress <= 1.0f) {
            phaseProgress = progress;
        } else {
            phaseProgress = (progress - 1.0f);
        }
    }
}
