package alrevia;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The ViewAnimationTask class defines an animation task for a View,
 * providing the basic structure and properties needed to perform the animation.
 */
public abstract class ViewAnimationTask implements Runnable
{
    // The view to which the animation is applied
    protected final View view;

    // The end X and Y coordinates of the animation
    protected final float toX, toY;

    // The starting time of the animation in milliseconds
    protected final long startTime;

    // The starting X and Y coordinates of the animation
    protected final float fromX, fromY;

    // An interpolator used to control the rate of change during the animation
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public ViewAnimationTask(View mView,float fromx, float fromy, float toX, float toY)
    {
        this.view   = mView;
        this.toX    = toX;
        this.toY    = toY;
        // The start time is taken at construction, so a task posted later starts its animation
        // part-way through.
        this.startTime = System.currentTimeMillis();
        this.fromX  = fromx;
        this.fromY  = fromy;
    }

    protected abstract int getDuration();

    protected float getProgress()
    {
        // Progress is clamped at 1 so the task settles at its end point. A duration of 0 gives
        // infinity, which the clamp turns into 1.
        float linearProgress = Math.min(1, ((System.currentTimeMillis() - startTime) * 1.0f / getDuration()));
        return interpolator.getInterpolation(linearProgress);
    }
}
