/*
 * Wraps a ValueAnimator that runs from 0 to 1 with a caller-chosen interpolator, and forwards its
 * start, frame-update, cancel and end events to a single AnimationCallback.
 */
package animation2;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * Reports the interpolated progress of a 0..1 animation to the listener.
 */
@TargetApi(14)
public class InterpolatedAnimator implements AnimationController, Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    /**
     * A no-op default, so the callbacks can be invoked without null checks before setListener is
     * called.
     */
    private AnimationCallback listener = new AnimationCallback() {
        @Override
        public void onStart() {
            // ignore
        }

        @Override
        public void onProgress(float progress) {
            // ignore
        }

        @Override
        public void onEnd() {
            // ignore
        }
    };

    private ValueAnimator animator;

    public InterpolatedAnimator(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    @Override
    public void setListener(AnimationCallback listener) {
        // A null listener is ignored and the current one is kept.
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void start(long duration) {
        // ValueAnimator.setDuration rejects negative values, so any negative duration falls back
        // to 150 ms; zero is passed through.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    /**
     * ValueAnimator.cancel calls onAnimationCancel and then onAnimationEnd, so a cancelled run
     * reaches onEnd twice.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // ignore
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The fraction already has the interpolator applied; halfway through an accelerating curve
        // it can report well under 0.5.
        float progress = animation.getAnimatedFraction();
        listener.onProgress(progress);
    }
}
