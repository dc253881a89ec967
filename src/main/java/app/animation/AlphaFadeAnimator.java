/*
 * Drives speed as a trapezoid over p: it rises through the first quarter, holds at 1 in the middle
 * half and falls through the last quarter.
 */
package app.animation;

import graphics.effect.BaseEffect;

// 逐渐显示
public class AlphaFadeAnimator extends BaseEffect {

    @Override
    public void updateProgress(float p) {
        super.updateProgress(p);
        float s;
        if (p < 0.25f) {
            s = p;
        } else if (p < 0.75f) {
            speed = 1;
            return;
        } else {
            s = 1 - p;
        }
        // The value is four times the distance to the nearer end, so p 0.1 or p 0.9 gives 0.4.
        speed = 0 + 1f * s * 4;
    }
}
