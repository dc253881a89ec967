/*
 * Turns touches that land outside a dialog's content view into outside-touch events passed to the
 * dialog's onTouchEvent. Touches inside the content return false and keep their normal handling.
 */
package app.dialog2;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    private final int top;
    private final int left;
    private final int touchSlop;
    private final Dialog dialog;

    /**
     * Only rect's left and top are kept. They shift the content view's position into touch
     * coordinates.
     */
    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(this.dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);
        int contentLeft = this.left + contentView.getLeft();
        int contentRight = contentLeft + contentView.getWidth();
        int contentTop = this.top + contentView.getTop();
        int contentBottom = contentTop + contentView.getHeight();
        // For example, a rect.left of 20 and a content left of 10 with width 300 give an accepted
        // x range from 30 to 330.
        boolean inside = new RectF(contentLeft, contentTop, contentRight, contentBottom).contains(event.getX(), event.getY());
        if (inside) {
            return false;
        }
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // A copy is changed rather than the original event. An up event becomes ACTION_OUTSIDE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            outsideEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        // older platforms only treat a down event beyond the touch slop as an outside touch
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            outsideEvent.setAction(MotionEvent.ACTION_DOWN);
            // The point is moved one pixel past the slop, above and to the left of the origin.
            outsideEvent.setLocation(-this.touchSlop - 1, -this.touchSlop - 1);
        }
        view.performClick();
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
