/*
 * RecyclerView that declines to intercept a move until the tracked finger passes the touch slop
 * along an axis its layout manager can scroll, leaving other gestures to an enclosing scroll
 * container. Down and pointer-down store the start point and pointer, and moves are measured
 * against them.
 */
package com.jalralin.baseutils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决自适应ScrollView嵌套RecyclerView导致的滑动冲突的情况
 */

public class NestedConflictRecyclerview extends RecyclerView {

    /**
     * Start point of the tracked pointer, rounded to whole pixels in the same way as move
     * positions.
     */
    private float initialY = 0;
    private float initialX = 0;

    /**
     * System touch slop in pixels, scaled for the display.
     */
    private float touchSlop = 0;
    /**
     * Pointer used for slop checks; -1 until the first down.
     */
    private int activePointerId = -1;

    public NestedConflictRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private boolean isHorizontallyScrollable() {
        return getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
    }

    private boolean isVerticallyScrollable() {
        return getLayoutManager() != null && getLayoutManager().canScrollVertically();
    }

    private void initTouchSlop(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        int actionIndex = ev.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(actionIndex);
                // Keep track of the first touch point while scrolling so we can
                // determine if the touch target has moved beyond the slop region.
                initialX = (float) Math.round(ev.getX() + 0.5f);
                initialY = (float) Math.round(ev.getY() + 0.5f);
                return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger replaces the tracked pointer and start point, so the slop check
                // follows the newest finger.
                activePointerId = ev.getPointerId(actionIndex);
                initialX = (float) Math.round(ev.getX(actionIndex) + 0.5f);
                initialY = (float) Math.round(ev.getY(actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(ev);

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = ev.findPointerIndex(activePointerId);
                // If the tracked pointer is missing from this event, the move is not intercepted.
                if (pointerIndex < 0) {
                    return false;
                }

                float x = (float) Math.round(MotionEventCompat.getX(ev, pointerIndex) + 0.5f);
                float y = (float) Math.round(MotionEventCompat.getY(ev, pointerIndex) + 0.5f);


                // Once the list is already dragging, RecyclerView decides as usual.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {

                    final float dx = x - initialX;
                    final float dy = y - initialY;
                    final boolean canScrollHorizontally = isHorizontallyScrollable();
                    final boolean canScrollVertically = isVerticallyScrollable();

                    boolean startHScroll = false;
                    boolean startVScroll = false;

                    // With both axes scrollable, movement past the slop on either axis starts a
                    // scroll. With one axis, that axis must also dominate: horizontal only with dx
                    // 20, dy 30 and slop 16 starts nothing.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop &&
                            (canScrollVertically || Math.abs(dx) > Math.abs(dy))) {
                        startHScroll = true;
                    }

                    if (canScrollVertically && Math.abs(dy) > touchSlop &&
                            (canScrollHorizontally || Math.abs(dy) > Math.abs(dx))) {
                        startVScroll = true;
                    }
                    // Only then does RecyclerView see the move; returning false leaves the gesture
                    // to the parent.
                    if ((startHScroll || startVScroll)) {
                        return super.onInterceptTouchEvent(ev);
                    } else {
                        return false;
                    }
                } else {
                    return super.onInterceptTouchEvent(ev);
                }
        }

        // Up, cancel and other actions go straight to RecyclerView.
        return super.onInterceptTouchEvent(ev);
    }

}
