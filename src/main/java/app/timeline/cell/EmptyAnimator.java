/*
 * Animator that does nothing: it reports zero duration and start delay, is never running, and
 * ignores setters, with setDuration returning itself. It holds no state, so the shared EMPTY
 * instance can be reused.
 */
package app.timeline.cell;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public class EmptyAnimator extends Animator {
    public static final EmptyAnimator EMPTY = new EmptyAnimator();

    @Override
    public Animator setDuration(long duration) {
        return this;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getStartDelay() {
        return 0;
    }

    @Override
    public void setStartDelay(long l) {
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
