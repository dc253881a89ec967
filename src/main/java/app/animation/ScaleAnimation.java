/*
 * Adds a uniform scale on top of the interpolated value. Intro type 2 grows from 0.5 to 1 and type
 * 3 shrinks from 1.5 to 1; outro type 2 goes from 1 to 1.5 and type 3 from 1 to 0.5. Other types
 * keep scale 1.
 */
package app.animation;

import android.animation.FloatEvaluator;

import app.util.MatrixUtil;

public class ScaleAnimation extends InterpolatedAnimation {

    private FloatEvaluator evaluator = new FloatEvaluator();

    @Override
    public void applyForward() {
        super.applyForward();
        // Uses the raw fraction, not the remapped progress; for example, type 2 at fraction 0.4
        // gives 0.5+0.4*0.5 = 0.7.
        float scale = 1f;
        switch (params.introType) {
            case 2: {
                scale = evaluator.evaluate(fraction, 0.5f, 1f);
                break;
            }

            case 3: {
                scale = evaluator.evaluate(fraction, 1.5f, 1f);
                break;
            }
        }
        // The Android matrix scales about the bounds centre, while the GL matrix is rebuilt from
        // identity and scales about its origin.
        if (!useGl) {
            androidMatrix.reset();
            androidMatrix.preScale(scale, scale, bounds.centerX(), bounds.centerY());
        } else {
            MatrixUtil.setIdentity(glMatrix);
            MatrixUtil.scale(glMatrix, scale, scale, 1f);
        }
    }

    @Override
    public void applyReverse() {
        super.applyReverse();
        float scale = 1f;
        switch (params.outroType) {
            case 2: {
                scale = evaluator.evaluate(fraction, 1f, 1.5f);
                break;
            }
            case 3: {
                scale = evaluator.evaluate(fraction, 1f, 0.5f);
                break;
            }
        }
        if (!useGl) {
            androidMatrix.reset();
            androidMatrix.preScale(scale, scale, bounds.centerX(), bounds.centerY());
        } else {
            MatrixUtil.setIdentity(glMatrix);
            MatrixUtil.scale(glMatrix, scale, scale, 1f);
        }
    }
}
