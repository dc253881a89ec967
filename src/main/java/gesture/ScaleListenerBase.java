package gesture;

import android.view.MotionEvent;

import app.gesture.ScaleDetector;

/**
 * A GestureCallback that ignores every gesture; subclasses handle the ones they need.
 */
public abstract class ScaleListenerBase implements GestureCallback {
    @Override
    public void onTouchDown(MotionEvent event) {
    }

    @Override
    public void onDown(MotionEvent event) {
    }

    @Override
    public void onDrag(MotionEvent event, float offsetX, float offsetY) {
    }

    @Override
    public void onScrollEnd(MotionEvent event, float lastTouchX, float lastTouchY, float velocityX, float velocityY) {
    }

    @Override
    public void onScaleBegin(ScaleDetector detector) {
    }

    @Override
    public void onScale(MotionEvent event, float scaleFactor, float focusX, float focusY) {
    }

    @Override
    public void onScaleEnd(ScaleDetector detector) {
    }
}
