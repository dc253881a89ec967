/*
 * Hides or shows a view with a 300 ms circular reveal centred on the fragment's root view. A
 * detached view just has its visibility set, because a circular reveal needs an attached view.
 * Hiding shrinks the circle from the fragment's width to zero and makes the view invisible when it
 * ends. Showing grows it from zero to the larger side.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.fragment.app.Fragment;

import app.util.ThreadUtils;

public class CircularRevealHelper {

    public void hide(Fragment fragment, final View view) {
        // ViewAnimationUtils throws for a view that is not attached, so the animation is skipped
        // and only visibility changes.
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        // The fragment must have a created view here. Its left/right of 0/1080 give cX = 540,
        // measured in its parent's coordinates.
        View fragmentView = fragment.getView();
        int cX = (fragmentView.getLeft() + fragmentView.getRight()) / 2;
        int cY = (fragmentView.getTop() + fragmentView.getBottom()) / 2;
        int radiusFrom = fragmentView.getWidth();
        int radiusTo = 0;
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cX, cY, radiusFrom, radiusTo);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Visibility is set directly on the main looper, and otherwise posted to the UI
                // thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    ThreadUtils.runOnUiThread(() -> view.setVisibility(View.INVISIBLE));
                }
            }
        });
        animator.start();
    }

    public void show(Fragment fragment, View view) {
        if (!view.isAttachedToWindow()) {
            view.setVisibility(View.VISIBLE);
            return;
        }

        View fragmentView = fragment.getView();

        int cX = (fragmentView.getLeft() + fragmentView.getRight()) / 2;
        int cY = (fragmentView.getTop() + fragmentView.getBottom()) / 2;
        int radiusFrom = 0;
        // Using the larger of width and height lets the circle cover a tall view as well as a wide
        // one.
        int radiusTo = Math.max(fragmentView.getWidth(), fragmentView.getHeight());
        Animator animator = ViewAnimationUtils.createCircularReveal(view, cX, cY, radiusFrom, radiusTo);
        animator.setDuration(300);

        // Made visible before start so the growing circle is drawn from the first frame.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}
