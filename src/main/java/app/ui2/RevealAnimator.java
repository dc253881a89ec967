/*
 * Hides or shows a view with a 300 ms circular reveal centered on the fragment's root view. When
 * the target is not attached to a window, where a reveal animator cannot be created, it just
 * switches visibility.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.fragment.app.Fragment;

import app.util.ThreadUtils;

public class RevealAnimator {

    /**
     * Shrinks from the root's width to zero and sets INVISIBLE only at the end, posting to the UI
     * thread when the end callback arrives on another thread.
     */
    public void hideWithReveal(Fragment f, View target) {
        if (!target.isAttachedToWindow()) {
            target.setVisibility(View.INVISIBLE);
            return;
        }
        View parent = f.requireView();
        int cx = (parent.getLeft() + parent.getRight()) / 2;
        int cy = (parent.getTop() + parent.getBottom()) / 2;
        int initialRadius = parent.getWidth();

        Animator anim = ViewAnimationUtils
                .createCircularReveal(target, cx, cy, initialRadius, 0);

        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (Looper.getMainLooper() == Looper.myLooper()) {
                    target.setVisibility(View.INVISIBLE);
                } else {
                    ThreadUtils.runOnUiThread(() -> target.setVisibility(View.INVISIBLE));
                }
            }
        });
        anim.start();
    }

    public void showWithReveal(Fragment f, View target) {
        if (!target.isAttachedToWindow()) {
            target.setVisibility(View.VISIBLE);
            return;
        }
        View parent = f.requireView();
        int cx = (parent.getLeft() + parent.getRight()) / 2;
        int cy = (parent.getTop() + parent.getBottom()) / 2;
        int initialRadius = 0;
        int targetRadius = Math.max(parent.getWidth(), parent.getHeight());
        Animator anim = ViewAnimationUtils
                .createCircularReveal(target, cx, cy, initialRadius, targetRadius);
        anim.setDuration(300);
        // Made visible before the animation starts, so the growing circle, which reaches the
        // root's larger side, is drawn from the first frame.
        target.setVisibility(View.VISIBLE);
        anim.start();
    }
}
