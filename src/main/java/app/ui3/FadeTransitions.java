/*
 * Animates a panel and its backdrop out of view or into view together over 200 ms with an
 * accelerate-decelerate curve. Both methods fade the two views and four child views found by id
 * inside the panel. At the same time, the panel moves between its rest position and an offset of
 * -16 dp from DisplayUtils.dpToPx. fadeOut sets both views to GONE when the animation ends or is
 * cancelled; fadeIn makes them VISIBLE as it starts.
 */
package app.ui3;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.util.DisplayUtils;
import slideshow.videomaker.music.photoslideshow.R;

public class FadeTransitions {
    public static void fadeOut(final View fragmentView, final View backgroundView) {
        // If either view is missing the call does nothing, so no listener ever touches a null
        // view.
        if (fragmentView == null || backgroundView == null) {
            return;
        }
        // A negative translation moves the panel upward; this offset is the end point here and the
        // start point in fadeIn.
        float distance = DisplayUtils.dpToPx(fragmentView.getContext(), -16f);
        // The children are looked up inside fragmentView, so these ids must belong to its layout.
        View plusIconView = fragmentView.findViewById(R.id.ma);
        View aspectRatioTextView = fragmentView.findViewById(R.id.lu);
        View musicAreaView = fragmentView.findViewById(R.id.m9);
        View numSlidesTextView = fragmentView.findViewById(R.id.lt);
        AnimatorSet animationSet = new AnimatorSet();
        // playTogether starts every animator at once, so with one shared duration they all finish
        // together.
        animationSet.playTogether(
                ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(fragmentView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(fragmentView, View.TRANSLATION_Y, 0f, distance),
                ObjectAnimator.ofFloat(plusIconView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(aspectRatioTextView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(musicAreaView, View.ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(numSlidesTextView, View.ALPHA, 1f, 0f)
        );
        animationSet.setDuration(200L);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator p1) {
            }

            @Override
            public void onAnimationEnd(Animator p1) {
                // GONE is set on end and on cancel alike, so an interrupted fade still leaves both
                // views hidden rather than half-transparent.
                fragmentView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator p1) {
                fragmentView.setVisibility(View.GONE);
                backgroundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator p1) {
            }
        });
        animationSet.start();
    }

    public static void fadeIn(final View fragmentView, final View backgroundView) {
        if (fragmentView == null || backgroundView == null) {
            return;
        }
        float distance = DisplayUtils.dpToPx(fragmentView.getContext(), -16f);
        View plusIconView = fragmentView.findViewById(R.id.ma);
        View aspectRatioTextView = fragmentView.findViewById(R.id.lu);
        View musicAreaView = fragmentView.findViewById(R.id.m9);
        View numSlidesTextView = fragmentView.findViewById(R.id.lt);
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(
                ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(fragmentView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(fragmentView, View.TRANSLATION_Y, distance, 0f),
                ObjectAnimator.ofFloat(plusIconView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(aspectRatioTextView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(musicAreaView, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(numSlidesTextView, View.ALPHA, 0f, 1f)
        );
        animationSet.setDuration(200L);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator p1) {
            }

            @Override
            public void onAnimationEnd(Animator p1) {
            }

            @Override
            public void onAnimationCancel(Animator p1) {
                // A cancelled fade-in sets the backdrop's background to R.color.du. The end path
                // does nothing, because the animators already leave every alpha at 1 and the panel
                // at its rest offset.
                backgroundView.setBackgroundResource(R.color.du);
            }

            @Override
            public void onAnimationStart(Animator p1) {
                // Visibility is restored only as the animation starts, so views hidden by fadeOut
                // reappear from alpha 0 on the first frame.
                fragmentView.setVisibility(View.VISIBLE);
                backgroundView.setVisibility(View.VISIBLE);
            }
        });
        animationSet.start();
    }

}
