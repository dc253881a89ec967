/*
 * A turn starts when a second finger goes down and onScaleBegin agrees. Each later move with two
 * or more fingers updates the current span. When onScale returns true, that move becomes the new
 * reference. When onScale returns false, the reference stays, so the measured angle keeps growing
 * until a step is accepted. Any finger lifting, the last finger up or a cancel ends the turn.
 * Angles come from the span fields inherited from MultiTouchGesture.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger turn detector: getScaleFactor() is the turn, in degrees, of the line between the
 * first two fingers since the last accepted step.
 */
public class ScaleDetector extends MultiTouchGesture {

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        boolean onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    /**
     * Starts every turn and takes no step unless onScale is overridden.
     */
    public static class SimpleScaleListener implements ScaleListener {
        @Override
        public boolean onScale(ScaleDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleDetector detector) {
        }
    }

    private final ScaleListener listener;

    public ScaleDetector(Context context, ScaleListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void handleStartEvent(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() >= 2) {
            // Events left from an earlier turn are recycled before the new reference and current
            // events are obtained.
            resetState();
            previousEvent = MotionEvent.obtain(event);
            trackSpan(event);
            // If onScaleBegin returns false, inProgress stays false, and the next pointer-down
            // starts over.
            inProgress = listener.onScaleBegin(this);
        }
    }

    @Override
    protected void handleProgressEvent(int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            // Any lifting finger ends the turn, even if two or more fingers are still down.
            listener.onScaleEnd(this);
            resetState();
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
            trackSpan(event);
            if (listener.onScale(this)) {
                // The old reference is recycled before being replaced, because obtained
                // MotionEvents are pooled and must be returned.
                previousEvent.recycle();
                previousEvent = MotionEvent.obtain(event);
            }
        }
    }

    public float getScaleFactor() {
        double before = Math.toDegrees(Math.atan2(prevSpanY, prevSpanX));
        double after = Math.toDegrees(Math.atan2(spanY, spanX));
        // IEEEremainder folds the difference into -180..180, so crossing the atan2 seam stays
        // small: before 170 and after -170 gives 340, reported as -20.
        return (float) Math.IEEEremainder(before - after, 360.0);
    }
}
