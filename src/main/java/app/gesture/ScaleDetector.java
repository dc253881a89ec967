/*
 * Turns touch events into pinch callbacks: onTouchEvent measures pointers 0 and 1, takes a
 * baseline span when a second finger lands, begins a scale once the span leaves that baseline by
 * more than the slop, then reports each change through onScale. The getters hold the latest
 * event's values for the listener to read.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pinch detector over the first two pointers. In {@link #MODE_SPAN} the span is the distance
 * between the fingers; in {@link #MODE_HORIZONTAL} only their horizontal distance counts.
 */
public class ScaleDetector {

    public static final int MODE_SPAN = 0;
    public static final int MODE_HORIZONTAL = 1;

    public interface ScaleListener {

        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    private final ScaleListener listener;
    private int mode = MODE_SPAN;
    private int spanSlop;
    private int minSpan;
    private boolean inProgress;
    /**
     * Zero means no baseline yet; the next two-finger event records one instead of measuring a
     * change.
     */
    private float initialSpan;
    private float previousSpan;
    private float currentSpan;
    private float focusX;
    private float focusY;

    public ScaleDetector(Context context, ScaleListener listener) {
        this.listener = listener;
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Fingers closer than this never start a scale. */
    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getScaleFactor() {
        // The span now over the span last accepted, e.g. 220 px after 200 px gives 1.1; it is 1
        // when the fingers started at one point.
        return previousSpan > 0 ? currentSpan / previousSpan : 1.0f;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // False when lifting pointer 0 or 1 leaves only one finger; with three fingers down, a
        // lift keeps it true.
        boolean twoFingers = event.getPointerCount() >= 2
                && !(action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() < 2
                && event.getPointerCount() == 2);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || !twoFingers) {
            if (inProgress) {
                inProgress = false;
                listener.onScaleEnd(this);
            }
            initialSpan = 0;
            return true;
        }
        float dx = Math.abs(event.getX(1) - event.getX(0));
        float dy = Math.abs(event.getY(1) - event.getY(0));
        float span = mode == MODE_HORIZONTAL ? dx : (float) Math.hypot(dx, dy);
        focusX = (event.getX(0) + event.getX(1)) / 2;
        focusY = (event.getY(0) + event.getY(1)) / 2;
        // A new finger resets the baseline and the previous span, so a joining finger causes no
        // jump in the factor.
        if (action == MotionEvent.ACTION_POINTER_DOWN || initialSpan == 0) {
            initialSpan = span;
            previousSpan = currentSpan = span;
            return true;
        }
        currentSpan = span;
        if (!inProgress) {
            // With a slop of 16 and a baseline of 200, the scale begins below 184 or above 216 px;
            // a begin the listener refuses is retried on the next move.
            if (Math.abs(span - initialSpan) > spanSlop && span >= minSpan) {
                previousSpan = span;
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        // Returning false keeps previousSpan, so the factor keeps growing from the last accepted
        // span.
        if (listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }
}
