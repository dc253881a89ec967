/*
 * A RecyclerView that takes over a touch gesture only once the finger has moved past the touch
 * slop along a direction its layout manager can scroll, so a nested list does not steal gestures
 * that run the other way. It records the down point of the tracked pointer, measures the move from
 * that point, and hands the event to RecyclerView's own interception only when the direction check
 * passes. Its own slop value is kept in step with setScrollingTouchSlop so that both checks use
 * the same distance.
 */
package com.torsavia.slideshow.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import strings.StringDecoder;

public class NestedRecyclerView extends RecyclerView {
    /**
     * Down point of the tracked pointer in whole pixels; it is set only on ACTION_DOWN and
     * ACTION_POINTER_DOWN, so each move is measured from there, not from the previous move.
     */
    private int lastTouchY;
    private int lastTouchX;
    private int activePointerId;
    /**
     * Slop in pixels for the direction test; read from ViewConfiguration at construction and
     * updated in setScrollingTouchSlop.
     */
    private int mTouchSlop;

    public NestedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Before a drag has started, a move is intercepted only if it passes the slop along a
     * scrollable axis and is larger than the move on the other axis; all other cases fall through
     * to RecyclerView's normal handling.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        boolean canScrollHorizontal = getLayoutManager().canScrollHorizontally();
        boolean canScrollVertical = getLayoutManager().canScrollVertically();

        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();


        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 12.6 becomes 13 and 12.4 becomes 12.
                lastTouchX = (int) (event.getX() + 0.5f);
                lastTouchY = (int) (event.getY() + 0.5f);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger going down takes over tracking, and its position becomes the new
                // reference point.
                activePointerId = event.getPointerId(actionIndex);
                lastTouchX = (int) (event.getX(actionIndex) + 0.5f);
                lastTouchY = (int) (event.getY(actionIndex) + 0.5f);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                final int index = event.findPointerIndex(activePointerId);
                // The tracked pointer is not in this event, so the gesture is not intercepted.
                if (index < 0) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + activePointerId + StringDecoder.decode("", ""));
                    return false;
                }
                final int x = (int) (event.getX(index) + 0.5f);
                final int y = (int) (event.getY(index) + 0.5f);
                int dx = x - lastTouchX;
                int dy = y - lastTouchY;
                boolean move = false;
                // With slop 8 on a horizontal-only list, dx 20 and dy 5 give move true; on a
                // vertical-only list the same gesture gives false and the child keeps the touch.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Only intercept when the gesture runs along a direction this list can scroll
                    if (canScrollHorizontal && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        move = true;
                    }

                    if (canScrollVertical && Math.abs(dy) > mTouchSlop &&
                            Math.abs(dy) > Math.abs(dx)) {
                        move = true;
                    }

                    Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + canScrollHorizontal + StringDecoder.decode("", "") + canScrollVertical + StringDecoder.decode("", "") + dx + StringDecoder.decode("", "") + dy + StringDecoder.decode("", "") + move + StringDecoder.decode("", "") + mTouchSlop);
                    // Short-circuit: when move is false, super never sees this move event and
                    // false is returned.
                    return move && super.onInterceptTouchEvent(event);
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Sets the local slop for the given constant before passing it to RecyclerView; an unknown
     * constant is logged and leaves mTouchSlop as it was.
     */
    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                mTouchSlop = vc.getScaledTouchSlop();
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                mTouchSlop = vc.getScaledPagingTouchSlop();
                break;
            default:
                Log.w(StringDecoder.decode("", ""), StringDecoder.decode("", "") + slopConstant + StringDecoder.decode("", ""));
        }
        super.setScrollingTouchSlop(slopConstant);
    }
}
