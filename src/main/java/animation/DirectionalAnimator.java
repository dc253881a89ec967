/*
 * Hands each progress update, after the base effect records it, to a forward or reverse hook
 * chosen by the reversed flag.
 */
package animation;

import graphics.effect.BaseEffect;

public abstract class DirectionalAnimator extends BaseEffect {
    @Override
    public void updateProgress(float progress) {
        super.updateProgress(progress);
        if (!reversed) {
            applyForward();
        } else {
            applyReverse();
        }
    }

    abstract void applyForward();

    abstract void applyReverse();
}
