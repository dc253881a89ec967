package app.gesture;

import android.view.MotionEvent;

/**
 * Receives the touches that a gesture handler has turned into taps, drags, flings and pinches.
 */
public interface TouchEventListener {

    void onDown(MotionEvent motionEvent);

    void onSingleTap(MotionEvent motionEvent);

    void onScaleBegin(ScaleDetector detector);

    void onScaleEnd(ScaleDetector detector);

    void onFling(MotionEvent motionEvent, float x, float y, float velocityX, float velocityY);

    void onScroll(MotionEvent motionEvent, float distanceX, float distanceY);

    void onScale(MotionEvent motionEvent, float scaleFactor, float focusX, float focusY);
}
