/*
 * Hosts one color-picker handle: it sizes the handle to the view, draws it while visible and turns
 * finger drags into relative moves of it. A change reported by the handle schedules a redraw, and
 * lifting or cancelling the touch tells the handle the pick is done.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Layer over the editor preview on which a color-picker handle is drawn and dragged. The handle
 * reads the color under it as it moves; lifting the finger ends the pick.
 */
public class ColorSelectView extends View implements ColorPickerHandle.HandleListener {
    private ColorPickerHandle item;
    /**
     * Finger position at the previous touch event; each move passes only the change since then to
     * the handle.
     */
    private float lastX;
    private float lastY;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given handle on this layer, or clears the layer when it is null.
     */
    public void setColorSelectItem(ColorPickerHandle item) {
        this.item = item;
        if (item != null) {
            item.setView(this);
            item.setHandleListener(this);
            // Before the first layout the view has no size yet; in that case onSizeChanged hands
            // the size to the handle later.
            if (getWidth() > 0 && getHeight() > 0) {
                item.setWidth(getWidth());
                item.setHeight(getHeight());
            }
        }
        invalidate();
    }

    public ColorPickerHandle getColorSelectItem() {
        return item;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (item != null) {
            item.setWidth(w);
            item.setHeight(h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item != null && item.isVisible()) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (item == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are relative: the handle is shifted by the finger's change since the last
                // event, and the reference point is then updated.
                item.move(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                item.notifyPickFinished();
                return true;
            default:
                // Other actions, such as extra pointers, are still consumed, so the gesture stays
                // with this view.
                return true;
        }
    }

    @Override
    public void onHandleChanged(ColorPickerHandle colorPickerHandle) {
        // postInvalidate queues the redraw and also works when called from a thread other than the
        // UI thread.
        postInvalidate();
    }
}
