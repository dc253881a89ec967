/*
 * Drives a row of StarCheckView instances. start() plays an intro that checks each star in turn,
 * 160 ms apart, through Handler messages. In each message, what is 1, arg1 is the next index, arg2
 * is the last index and obj is the timer flag. Once the sweep passes the last index, a listener is
 * attached to the last star. When that star's glow ends, it reports the selection and, unless the
 * user has picked in the meantime, clears all stars and wiggles the last one. setSelectedIndex
 * removes pending sweep steps, ends the wiggle and checks stars 0..index without animation.
 */
package com.obrobex.rate.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class StarRateController {

    private OnSelectedListener listener;
    private boolean userSelecting;
    private int selectedIndex;
    private List<StarCheckView> stars;
    private ObjectAnimator animator;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller, and
     * the delayed sweep steps run on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                animateStars(msg.arg1, msg.arg2, (Boolean) msg.obj);
            }
        }
    };

    public StarRateController(List<StarCheckView> starsList) {
        // -1 means nothing is selected. start() runs the intro only while the index is negative.
        selectedIndex = -1;
        userSelecting = false;
        stars = starsList;
    }

    private void clearStars() {
        if (stars == null) {
            return;
        }
        for (StarCheckView star : stars) {
            if (star != null) {
                star.setCheck(false);
            }
        }
    }

    /**
     * This runs 160 ms after the last star began animating, and its glow runs for 1200 ms. The
     * listener attached now therefore fires when that glow finishes.
     */
    private void animateLastStar(final boolean isStartTimer) {
        if (stars != null && stars.size() > 0) {
            final StarCheckView star = stars.get(stars.size() - 1);
            if (star == null) {
                return;
            }
            star.setOnAnimationEnd(new StarCheckView.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.onSelected(getSelectedIndex());
                    }
                    // userSelecting is set by setSelectedIndex, so a pick made during the intro
                    // stops the reset and wiggle.
                    if (isStartTimer && !userSelecting) {
                        clearStars();
                        // Rotates the last star ±20 degrees over 2000 ms and ends at 0.
                        animator = ObjectAnimator.ofFloat(star, "rotation", 20, -20, 20, -20, 0);
                        animator.setDuration(2000);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animator = null;
                            }
                        });
                        animator.start();
                    }
                }
            });
        }
    }

    private void animateStars(int index, int selectIndex, final boolean isStartTimer) {
        // Ends the sweep. With 5 stars, calls run for indexes 0 to 4, and index 5 > 4 hands over
        // to animateLastStar. Out-of-range or negative indexes end it the same way.
        if (index > selectIndex || stars == null || stars.size() <= index || index < 0) {
            animateLastStar(isStartTimer);
            return;
        }

        final StarCheckView star = stars.get(index);
        if (star == null) {
            animateLastStar(isStartTimer);
            return;
        }
        star.setPosition(index);
        star.updateState(true, true);

        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = index + 1;
        msg.arg2 = selectIndex;
        msg.obj = isStartTimer;
        handler.sendMessageDelayed(msg, 160);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns false, and does not notify the listener, when the index is unchanged.
     */
    public boolean setSelectedIndex(int index) {
        if (selectedIndex == index) {
            return false;
        }

        selectedIndex = index;

        handler.removeMessages(1);

        userSelecting = true;

        if (animator != null) {
            // end() jumps the wiggle straight to its final rotation of 0.
            animator.end();
        }

        // With 5 stars, index 2 checks stars 0 to 2 and clears 3 and 4, without animation.
        for (int i = 0; i < stars.size(); i++) {
            final StarCheckView star = stars.get(i);
            star.updateState(i <= index, false);
        }
        if (listener != null) {
            listener.onSelected(getSelectedIndex());
        }
        return true;
    }

    public void start() {
        if (stars == null) {
            return;
        }
        // Does nothing once a selection exists, so a user's pick is not overwritten by the intro.
        if (selectedIndex < 0) {
            userSelecting = false;
            clearStars();
            animateStars(0, stars.size() - 1, true);
        }
    }

    public interface OnSelectedListener {
        void onSelected(int index);
    }
}
