/*
 * Tracks the signed distance between the first two pointers of a multi-finger gesture, both for
 * the current event and for the previous event kept by the base class. trackSpan lets the base
 * class update first and then reads both events. The spans change only when an event holds a
 * second pointer, so single-finger events keep the last values.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class for gesture algorithms that involve multiple fingers.
 */
public abstract class MultiTouchGesture extends BaseGesture {

    protected float spanX;

    protected float spanY;

    protected float prevSpanX;

    protected float prevSpanY;

    private float lastX;

    private float lastY;

    private final float edgeSlop;

    public MultiTouchGesture(Context context) {
        super(context);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }


    @Override
    protected void trackSpan(MotionEvent event) {
        super.trackSpan(event);
        MotionEvent firstEvent = previousEvent;

        lastX = -1;
        lastY = -1;
        try {
            float pointerX = firstEvent.getX(0);
            float pointerY = firstEvent.getY(0);
            if (firstEvent.getPointerCount() > 1) {
                float otherX = firstEvent.getX(1);
                float otherY = firstEvent.getY(1);
                // The span is pointer 1 minus pointer 0, so its sign follows finger order: x
                // values of 100 and 340 give 240.
                prevSpanX = otherX - pointerX;
                prevSpanY = otherY - pointerY;
            }

            pointerX = event.getX(0);
            pointerY = event.getY(0);
            if (event.getPointerCount() > 1) {
                float otherX = event.getX(1);
                float otherY = event.getY(1);
                spanX = otherX - pointerX;
                spanY = otherY - pointerY;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    protected boolean canHandle(MotionEvent event) {
        return false;
    }

}
