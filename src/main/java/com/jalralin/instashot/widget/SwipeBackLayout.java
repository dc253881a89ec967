/*
 * Wraps one fragment view and lets ViewDragHelper move it horizontally between 0 and the layout's
 * width. Touches that go down outside the edge zone are left to the content. On release the view
 * settles fully back or fully off to the right, with computeScroll driving the animation. Reaching
 * the right edge removes the fragment once and tells the listener.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

/**
 * Holds a fragment's view and lets the user drag it away to the right from the left edge; a drag
 * past half the width closes the fragment and tells the listener.
 */
public class SwipeBackLayout extends FrameLayout {

    /** How wide the edge that starts a swipe is: a part of the layout's width. */
    public enum EdgeLevel {
        /**
         * MED, a quarter of the width, is the default; on a 400-pixel layout a swipe must start
         * within 100 pixels of the left edge.
         */
        MAX(0.5f), MED(0.25f), MIN(0.1f);

        final float fraction;

        EdgeLevel(float fraction) {
            this.fraction = fraction;
        }
    }

    public interface SwipeListener {
        void onSwipeFinished();
    }

    private final ViewDragHelper dragHelper;
    private Fragment fragment;
    private View content;
    private EdgeLevel edgeLevel = EdgeLevel.MED;
    private SwipeListener listener;
    /**
     * Guards finishSwipe so the removal and the callback happen once, even if more position
     * changes arrive at the right edge.
     */
    private boolean finished;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The view moves only right from its rest position, and no farther than fully
                // off-screen.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Past halfway closes: on a 400-pixel layout a release at left 201 slides off,
                // while one at 200 springs back.
                boolean close = releasedChild.getLeft() > getWidth() / 2;
                dragHelper.settleCapturedViewAt(close ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // A width above zero keeps a layout that has not been measured yet from counting
                // as finished.
                if (left >= getWidth() && getWidth() > 0) {
                    finishSwipe();
                }
            }
        });
    }

    /** Puts the fragment's view in this layout. */
    public void bind(Fragment fragment, View view) {
        this.fragment = fragment;
        this.content = view;
        addView(view);
    }

    public void setEdgeLevel(EdgeLevel edgeLevel) {
        this.edgeLevel = edgeLevel;
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    private void finishSwipe() {
        if (finished) {
            return;
        }
        finished = true;
        if (fragment != null && fragment.isAdded()) {
            // commitAllowingStateLoss lets the removal go through even after the host's state has
            // been saved.
            fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onSwipeFinished();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() * edgeLevel.fraction) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() > getWidth() * edgeLevel.fraction) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps the settle animation going frame by frame until ViewDragHelper reports it is done.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
