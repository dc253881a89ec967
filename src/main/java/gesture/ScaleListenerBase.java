/*
 * Every TouchEventListener callback is empty here, so a subclass overrides only the gestures it
 * handles. Being abstract, it must be subclassed to be used.
 */
package gesture;

import android.view.MotionEvent;

import app.gesture.ScaleDetector;
import app.gesture.TouchEventListener;

/**
 * A TouchEventListener that ignores every gesture; subclasses handle the ones they need.
 */
public abstract class ScaleListenerBase implements TouchEventListener {
    @Override
    public void onDown(MotionEvent motionEvent) {
    }

    @Override
    public void onSingleTap(MotionEvent motionEvent) {
    }

    @Override
    public void onScaleBegin(ScaleDetector detector) {
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
    }

    @Override
    public void onFling(MotionEvent motionEvent, float x, float y, float velocityX, float velocityY) {
    }

    /**
     * When called by DefaultTouchGestureDetector, distanceX and distanceY are the finger's
     * movement, already sign-flipped from the platform's scroll distance.
     */
    @Override
    public void onScroll(MotionEvent motionEvent, float distanceX, float distanceY) {
    }

    @Override
    public void onScale(MotionEvent motionEvent, float scaleFactor, float focusX, float focusY) {
    }
}
