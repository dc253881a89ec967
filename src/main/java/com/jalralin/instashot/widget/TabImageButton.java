/*
 * Lets an image button mark itself selected when a press ends over it. Selection is cleared on
 * each press and set again on release only when the button is enabled, clickable and has a click
 * listener.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image button that becomes selected when a click is released inside its bounds.
 */
public class TabImageButton extends RippleImageView {

    public TabImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(false);
                break;
            case MotionEvent.ACTION_UP:
                if (isEnabled() && isClickable() && hasOnClickListeners()) {
                    if (isTouchInside((int) event.getRawX(), (int) event.getRawY())) {
                        setSelected(true);
                    }
                }
                break;
        }
        // Always passes the event on, so the normal press, ripple and click handling still runs.
        return super.onTouchEvent(event);
    }


    /**
     * Compares screen coordinates on both sides, using the raw event position and the view's
     * on-screen origin, with edges counted as inside.
     */
    private boolean isTouchInside(int x, int y) {
        int offset[] = new int[2];
        getLocationOnScreen(offset);

        int left = offset[0];
        int top = offset[1];
        int right = left + getMeasuredWidth();
        int bottom = top + getMeasuredHeight();

        return y >= top && y <= bottom && x >= left && x <= right;
    }
}
