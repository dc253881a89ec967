/*
 * Runs short, linear, fire-and-forget animations: pulseView scales a View directly, while the two
 * ValueAnimator helpers only emit float values to the caller's listener, which must apply them
 * itself. No method returns its animator, so none can be cancelled from outside.
 */
package com.jalralin.graphicproc.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimationHelper {
    public static void pulseView(View view) {
        if (view == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The 333 ms set on the AnimatorSet applies to each child, so both axes go 1→2→1 together
        // and peak at double size near the midpoint.
        animatorSet.setDuration(333)
            .playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 2.0f, 1.0f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 2.0f, 1.0f)
            );
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    public static void startBounceAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(1f, 1.1f, 1f);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.addUpdateListener(listener);
        bounceAnimator.setDuration(500);
        bounceAnimator.start();
    }

    public static void startScaleAnimator(ValueAnimator.AnimatorUpdateListener listener, boolean up) {
        // up=true yields 1.0 down to 0.9 and up=false yields 0.9 back to 1.0, each over 100 ms.
        ValueAnimator bounceAnimator = ValueAnimator.ofFloat(up ? 1.0f :0.9f, up ? 0.9f : 1.0f);
        bounceAnimator.setInterpolator(new LinearInterpolator());
        bounceAnimator.addUpdateListener(listener);
        bounceAnimator.setDuration(100);
        bounceAnimator.start();
    }
}
