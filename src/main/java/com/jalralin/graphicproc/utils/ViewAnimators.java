/*
 * Plays short linear scale animations: one drives a View's scale directly, while the other two
 * only emit values to a caller's update listener, which must apply them.
 */
package com.jalralin.graphicproc.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ViewAnimators {
    public static void playPulseAnimation(View view) {
        if (view == null)
            return;

        // Both axes scale 1 → 2 → 1 together over 333 ms; a null view is ignored before this
        // point.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(333)
                .playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 2f, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 2f, 1f));
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }


    /**
     * Shake（缩放）的动画效果
     */
    public static void startBounceAnimation(ValueAnimator.AnimatorUpdateListener updateListener) {
        // Values go 1.0 → 1.1 → 1.0 over 500 ms; nothing is attached to a view here.
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(1.0f, 1.1f, 1.0f);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.addUpdateListener(updateListener);
        bounceAnimator.setDuration(500);
        bounceAnimator.start();
    }

    public static void startPressAnimation(ValueAnimator.AnimatorUpdateListener updateListener,
                                           boolean isShrinking) {
        // Shrinking runs 1 → 0.9 and otherwise 0.9 → 1, each over 100 ms, so a press followed by a
        // release returns to full size.
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(isShrinking ? 1f : 0.9f,
                isShrinking ? 0.9f : 1f);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.addUpdateListener(updateListener);
        bounceAnimator.setDuration(100);
        bounceAnimator.start();
    }
}
