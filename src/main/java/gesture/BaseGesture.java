package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the gesture algorithms: keeps the event that started the current step (previousEvent)
 * and the latest one (currentEvent), and hands events to the start or the progress handler.
 */
public abstract class BaseGesture {
    protected final Context context;
    protected MotionEvent previousEvent;
    protected MotionEvent currentEvent;
    protected boolean inProgress;

    public BaseGesture(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (!inProgress) {
            handleStartEvent(action, event);
        } else {
            handleProgressEvent(action, event);
        }
        return true;
    }

    protected abstract void handleStartEvent(int action, MotionEvent event);

    protected abstract void handleProgressEvent(int action, MotionEvent event);

    /**
     * Makes event the current one; previousEvent stays the event of the last finished step.
     */
    protected void trackSpan(MotionEvent event) {
        if (currentEvent != null) {
            currentEvent.recycle();
        }
        currentEvent = MotionEvent.obtain(event);
    }

    protected void resetState() {
        if (previousEvent != null) {
            previousEvent.recycle();
            previousEvent = null;
        }
        if (currentEvent != null) {
            currentEvent.recycle();
            currentEvent = null;
        }
        inProgress = false;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
