package gesture;

import android.view.MotionEvent;

import app.gesture.TouchEventListener;

/**
 * A touch gesture detector reporting to a TouchEventListener, with a listener for two-finger turns.
 */
public abstract class TouchGestureDetector {
    protected TouchEventListener definition;
    protected ScaleDetector.ScaleListener listener;

    public void setDefinition(TouchEventListener definition) {
        this.definition = definition;
    }

    public void setListener(ScaleDetector.ScaleListener listener) {
        this.listener = listener;
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}
