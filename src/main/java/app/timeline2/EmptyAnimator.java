/*
 * An Animator with no effect: duration and delay read as zero, setters discard their values, and
 * it never runs. EMPTY is a shared instance for places that need an Animator.
 */
package app.timeline2;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public class EmptyAnimator extends Animator {

    public static final EmptyAnimator EMPTY = new EmptyAnimator();

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public Animator setDuration(long duration) {
        return this;
    }

    @Override
    public void setStartDelay(long delay) {
    }

    @Override
    public long getStartDelay() {
        return 0;
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
