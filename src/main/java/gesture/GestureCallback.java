package gesture;

import android.view.MotionEvent;

import app.gesture.ScaleDetector;

/**
 * Receives the gestures a touch gesture detector recognises: a touch going down, a drag by an
 * offset, the fling that ends a drag, and the steps of a pinch.
 */
public interface GestureCallback {
    void onTouchDown(MotionEvent event);

    void onDown(MotionEvent event);

    void onDrag(MotionEvent event, float offsetX, float offsetY);

    void onScrollEnd(MotionEvent event, float lastTouchX, float lastTouchY, float velocityX, float velocityY);

    void onScaleBegin(ScaleDetector detector);

    void onScale(MotionEvent event, float scaleFactor, float focusX, float focusY);

    void onScaleEnd(ScaleDetector detector);
}
