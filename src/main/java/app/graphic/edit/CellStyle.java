package app.graphic.edit;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * A frame-by-frame animation of one value from startValue to endValue about a pivot, run on the
 * animation frames of view.
 */
public abstract class CellStyle implements Runnable {
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private final long startTime = SystemClock.uptimeMillis();
    protected final View view;
    protected final float startValue;
    protected final float endValue;
    protected final float pivotX;
    protected final float pivotY;

    public CellStyle(View view, float startValue, float endValue, float pivotX, float pivotY) {
        this.view = view;
        this.startValue = startValue;
        this.endValue = endValue;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    protected abstract int getDuration();

    /**
     * Interpolated progress from 0 to 1 of the time since the animation was made.
     */
    protected float getProgress() {
        float fraction = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) getDuration());
        return interpolator.getInterpolation(fraction);
    }
}
