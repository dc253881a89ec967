/*
 * Slides content in from an offset on intro and out to an offset on outro, rewriting either the
 * Android matrix or the GL matrix each frame. Types 4 and 5 move horizontally by params.offsetX,
 * and types 6 and 7 move vertically by params.alpha. Other types produce no shift.
 */
package app.animation;

import android.animation.FloatEvaluator;

import app.util.MatrixUtil;

public class TranslateAnimation extends InterpolatedAnimation {

    private FloatEvaluator evaluator = new FloatEvaluator();

    public void applyForward() {
        super.applyForward();
        float dx = 0f;
        float dy = 0f;
        switch (params.introType) {
            case 4: {
                // Starts at -offsetX and reaches 0 at fraction 1; for example, offsetX 100 at
                // fraction 0.25 gives -75.
                dx = evaluator.evaluate(fraction, -params.offsetX, 0f);
                break;
            }

            case 5: {
                dx = evaluator.evaluate(fraction, params.offsetX, 0f);
                break;
            }

            case 6: {
                dy = evaluator.evaluate(fraction, -params.alpha, 0f);
                break;
            }

            case 7: {
                dy = evaluator.evaluate(fraction, params.alpha, 0f);
                break;
            }
        }
        if (!useGl) {
            androidMatrix.reset();
            androidMatrix.preTranslate(dx, dy);
        } else {
            MatrixUtil.setIdentity(glMatrix);
            // dy is negated for GL, so a positive dy shifts in the opposite vertical direction
            // from the Android path.
            MatrixUtil.translate(glMatrix, dx, -dy, 0f);
        }
    }

    @Override
    public void applyReverse() {
        super.applyReverse();
        float dx = 0f;
        float dy = 0f;
        switch (params.outroType) {
            case 4: {
                // The outro runs from 0 toward the side opposite its intro entry: type 4 enters
                // from -offsetX but leaves toward +offsetX.
                dx = evaluator.evaluate(fraction, 0f, params.offsetX);
                break;
            }

            case 5: {
                dx = evaluator.evaluate(fraction, 0f, -params.offsetX);
                break;
            }

            case 6: {
                dy = evaluator.evaluate(fraction, 0f, params.alpha);
                break;
            }

            case 7: {
                dy = evaluator.evaluate(fraction, 0f, -params.alpha);
                break;
            }
        }
        if (!useGl) {
            androidMatrix.reset();
            androidMatrix.preTranslate(dx, dy);
        } else {
            MatrixUtil.setIdentity(glMatrix);
            MatrixUtil.translate(glMatrix, dx, -dy, 0f);
        }
    }
}
