package gesture;

import android.view.MotionEvent;

/**
 * A touch gesture detector reporting to a GestureCallback, with a listener for two-finger turns.
 */
public abstract class TouchGestureDetector {
    protected GestureCallback definition;
    protected ScaleDetector.ScaleListener listener;

    public void setDefinition(GestureCallback definition) {
        this.definition = definition;
    }

    public void setListener(ScaleDetector.ScaleListener listener) {
        this.listener = listener;
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}
