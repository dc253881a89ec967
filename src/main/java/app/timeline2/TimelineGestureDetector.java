/*
 * Turns MotionEvents into down, scroll, fling and scale calls on a TouchEventListener. Each event
 * goes first to a ScaleDetector, which reports pinches, and then to handleTouch. handleTouch
 * follows one active pointer, starts a drag once movement passes the touch slop, and measures
 * fling speed with a VelocityTracker. activePointerIndex is recomputed after every event, and the
 * getActive helpers read coordinates through it.
 */
package app.timeline2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.gesture.TouchEventListener;
import app.gesture.ScaleDetector;

public class TimelineGestureDetector {

    private float lastX;
    private float lastY;
    private int activePointerId = -1; // 跟踪活动触摸点
    private boolean dragging;    // 是否拖拽
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker; // 速度追踪器
    private final ScaleDetector detector;
    private TouchEventListener listener;
    private final float minFlingVelocity; // 最小fling速度
    private final float touchSlop;        // 最小滑动距离

    public TimelineGestureDetector(Context context, TouchEventListener gestureListener) {
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();

        listener = gestureListener;
        ScaleDetector.ScaleListener scaleListener = new ScaleDetector.ScaleListener() {
            @Override
            public boolean onScale(ScaleDetector event) {
                float scaleFactor = event.getScaleFactor();
                // Non-finite factors are rejected; negative ones are ignored yet still reported as
                // handled.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                if (scaleFactor >= 0) {
                    listener.onScale(null, scaleFactor, event.getFocusX(), event.getFocusY());
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleDetector event) {
                if (listener != null) {
                    listener.onScaleEnd(event);
                }
            }

            @Override
            public boolean onScaleBegin(ScaleDetector event) {
                if (listener != null) {
                    listener.onScaleBegin(event);
                }
                return true;
            }
        };

        detector = new ScaleDetector(context, scaleListener);
        // Span slop uses the same touch slop as drag detection.
        detector.setMinSpan(1);
        detector.setSpanSlop(ViewConfiguration.get(context).getScaledTouchSlop());
    }

    /**
     * An index of -1 or out of range makes getX throw, so the read falls back to the first
     * pointer.
     */
    private float getActiveX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getActiveY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    /**
     * The pointer index sits in the high bits: action 0x0106, a pointer-up for index 1, gives
     * (0x0106 & 0xff00) >> 8 = 1.
     */
    static int getActionPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    private boolean handleTouch(MotionEvent event) {
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                listener.onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;
                // lastX and lastY stay at the down point until dragging starts, so slop is
                // measured from there. With slop 8, a move of 5,5 (about 7.1) does not start a
                // drag, a later 6,6 (about 8.5) does, and that first onScroll gets the whole 6,6.
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (dragging) {
                    listener.onScroll(event, dx, dy);
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without any listener call.
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                if (dragging && velocityTracker != null) {
                    lastX = getActiveX(event);
                    lastY = getActiveY(event);
                    velocityTracker.addMovement(event);
                    // Velocity is in pixels per second; the faster axis must reach
                    // minFlingVelocity, and both values are negated before onFling, so vx -1200
                    // arrives as 1200.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vx = velocityTracker.getXVelocity();
                    final float vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
                        listener.onFling(event, lastX, lastY, -vx, -vy);
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = getActionPointerIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the active finger lifts, the other of the first two pointers takes
                    // over, and lastX/lastY move to it so the next move has no false delta. A
                    // second finger going down does not change the active pointer.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            }
        }
        // Pointer indices shift as fingers come and go, so the index is looked up by id each time.
        // With no active id it looks up pointer id 0, and a -1 result is absorbed by the getActive
        // fallbacks.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return true;
    }

    public boolean isScaling() {
        return detector.isInProgress();
    }

    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The scale detector sees every event before the drag logic.
            detector.onTouchEvent(event);
            return handleTouch(event);
        } catch (IllegalArgumentException e) {
            // 出现非法参数异常时仍视为事件已处理
            return true;
        }
    }
}
