/*
 * Hands each touch event to up to three detectors: the turn detector (only while a turn listener
 * is set), the pinch detector, and the platform GestureDetector (only for one-finger events while
 * no pinch runs). Their callbacks forward to the definition listener held by the base class. The
 * platform detector's callbacks and the pinch callbacks use definition with no null check, so it
 * must be set before events arrive.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports down, tap, drag (as the finger's movement, not the scroll distance) and fling through
 * the platform detector, pinches through the scale detector
 * and two-finger turns to the listener.
 */
public class DefaultTouchGestureDetector extends TouchGestureDetector {
    private final Context context;
    private final GestureDetector gestureDetector;
    private final app.gesture.ScaleDetector pinchDetector;
    private ScaleDetector turnDetector;
    /**
     * Set before any detector runs, so that onScale can pass along the event being dispatched.
     */
    private MotionEvent currentEvent;

    public DefaultTouchGestureDetector(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                definition.onDown(e);
                // Returning true from onDown is what lets the platform detector go on to report
                // scroll and fling for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                definition.onSingleTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The platform gives the distance as previous minus current position, so negating
                // it gives the finger's movement: a finger moving 10 px right arrives as distanceX
                // -10 and is reported as +10.
                definition.onScroll(e2, -distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling is reported at the position of the event that ended it.
                definition.onFling(e2, e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }
        });
        pinchDetector = new app.gesture.ScaleDetector(context, new app.gesture.ScaleDetector.ScaleListener() {
            @Override
            public boolean onScale(app.gesture.ScaleDetector detector) {
                definition.onScale(currentEvent, detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(app.gesture.ScaleDetector detector) {
                definition.onScaleBegin(detector);
                return true;
            }

            @Override
            public void onScaleEnd(app.gesture.ScaleDetector detector) {
                definition.onScaleEnd(detector);
            }
        });
    }

    @Override
    public void setListener(ScaleDetector.ScaleListener listener) {
        super.setListener(listener);
        // A new turn detector is built for each listener; passing null drops it, so turns stop
        // being detected.
        turnDetector = listener != null ? new ScaleDetector(context, listener) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        if (turnDetector != null) {
            // The turn detector runs first and sees every event, including pointer down and up,
            // whatever the pinch state.
            turnDetector.onTouchEvent(event);
        }
        pinchDetector.onTouchEvent(event);
        // a drag belongs to one finger; a pinch in progress takes the event alone
        if (!pinchDetector.isInProgress() && event.getPointerCount() == 1) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, whether or not any detector acted on it.
        return true;
    }
}
