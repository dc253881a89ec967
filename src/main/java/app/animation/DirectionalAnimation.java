/*
 * Dispatches each frame to applyForward or applyReverse by the reversed flag, after the base
 * applyFraction has run.
 */
package app.animation;

import app.base.BaseAnimation;

public abstract class DirectionalAnimation extends BaseAnimation {

    @Override
    public void applyFraction(float fraction) {
        super.applyFraction(fraction);
        if (!reversed) {
            applyForward();
        } else {
            applyReverse();
        }
    }

    abstract void applyForward();
    abstract void applyReverse();
}
