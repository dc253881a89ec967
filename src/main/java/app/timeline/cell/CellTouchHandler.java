/*
 * Turns raw touch events into down, scroll, fling and scale callbacks for a TouchEventListener.
 * Each event goes first to a ScaleDetector and then to a single-pointer tracker. The tracker keeps
 * the pointer id, last position, drag flag and VelocityTracker across events, so events must
 * arrive in order starting with a down. Scrolls start only once movement passes the touch slop,
 * and a release flings when the drag was fast enough.
 */
package app.timeline.cell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import app.gesture.ScaleDetector;
import app.gesture.TouchEventListener;

public class CellTouchHandler {
    private TouchEventListener listener;
    private final ScaleDetector gestureDetector;
    private final float minFlingVelocity;
    private final float touchSlop;
    private int pointerId = -1;
    private int pointerIndex = 0;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CellTouchHandler(Context context, TouchEventListener listener) {
        ViewConfiguration config = ViewConfiguration.get(context);
        // Both thresholds come from ViewConfiguration and are already scaled to screen density.
        minFlingVelocity = (float) config.getScaledMinimumFlingVelocity();
        touchSlop = (float) config.getScaledTouchSlop();
        this.listener = listener;
        ScaleDetector.ScaleListener scaleListener = new ScaleDetector.ScaleListener() {
            @Override
            public boolean onScale(ScaleDetector detector) {
                float scale = detector.getScaleFactor();
                // NaN or infinite factors are rejected with false, while a negative finite factor
                // is dropped but still returns true.
                if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                    if (scale >= 0.0F) {
                        listener.onScale(null, scale, detector.getFocusX(), detector.getFocusY());
                    }

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onScaleBegin(ScaleDetector detector) {
                if (listener != null) {
                    listener.onScaleBegin(detector);
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleDetector detector) {
                if (listener != null) {
                    listener.onScaleEnd(detector);
                }

            }
        };
        gestureDetector = new ScaleDetector(context, scaleListener);
        gestureDetector.setMode(1);
        gestureDetector.setSpanSlop(ViewConfiguration.get(context).getScaledTouchSlop());
    }

    // Extracts the pointer index packed into the action's upper byte
    static int getActionPointerIndex(int action) {
        // For action 0x0106, masking gives 0x0100, and shifting right by 8 gives index 1.
        return (action & '\uff00') >> 8;
    }

    private float getActivePointerX(MotionEvent e) {
        // If the indexed read throws, as for index -1 when the tracked pointer is gone, the first
        // pointer's X is used.
        try {
            return e.getX(pointerIndex);
        } catch (Exception ex) {
            return e.getX();
        }
    }

    private float getActivePointerY(MotionEvent e) {
        try {
            return e.getY(pointerIndex);
        } catch (Exception ex) {
            return e.getY();
        }
    }

    private boolean handleTouch(MotionEvent e) {
        // The low byte holds the masked action: 0 down, 1 up, 2 move, 3 cancel, 5 and 6 secondary
        // pointer down and up.
        switch (e.getAction() & 255) {
            case 0:
                pointerId = e.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(e);
                }

                lastX = getActivePointerX(e);
                lastY = getActivePointerY(e);
                dragging = false;
                listener.onDown(e);
                break;
            case 1:
                pointerId = -1;
                if (dragging && velocityTracker != null) {
                    lastX = getActivePointerX(e);
                    lastY = getActivePointerY(e);
                    velocityTracker.addMovement(e);
                    // Velocity is in pixels per second and the larger axis decides: vX -900 and vY
                    // 100 against a minimum of 150 fling with 900 and -100, with the signs
                    // flipped.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                        listener.onFling(e, lastX, lastY, -vX, -vY);
                    }
                }

                // Recycled even when no drag happened, since a tracker was obtained on every down.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case 2:
                float currentX = getActivePointerX(e);
                float currentY = getActivePointerY(e);
                float dx = currentX - lastX;
                float dy = currentY - lastY;
                // Until dragging starts, lastX and lastY stay at the down point, so the slop is
                // measured from there. With slop 16, dx 12 and dy 12 give about 16.97 and start
                // the drag.
                if (!dragging) {
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }

                if (dragging) {
                    // Once dragging, dx and dy are the change since the previous move, because
                    // lastX and lastY advance each time.
                    listener.onScroll(e, dx, dy);
                    lastX = currentX;
                    lastY = currentY;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(e);
                    }
                }
                break;
            case 3:
                // Cancel drops the tracker without any fling and falls through to break.
                pointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            case 4:
            case 5:
            default:
                break;
            case 6:
                // When the tracked pointer goes up, continue with the other one
                int pointerIndex = getActionPointerIndex(e.getAction());
                int upPointerId = e.getPointerId(pointerIndex);
                if (upPointerId == pointerId) {
                    // Switching to the other of the first two pointers and resetting lastX and
                    // lastY keeps the next move from producing a jump.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    pointerId = e.getPointerId(newPointerIndex);
                    lastX = e.getX(newPointerIndex);
                    lastY = e.getY(newPointerIndex);
                }
                break;
        }

        // Refreshed after every event. With no tracked pointer, id 0 is looked up, and a missing
        // id yields -1, which the getters handle by falling back.
        pointerIndex = e.findPointerIndex(pointerId != -1 ? pointerId : 0);
        return true;
    }

    public boolean isScaleInProgress() {
        return this.gestureDetector.isInProgress();
    }

    /**
     * An IllegalArgumentException from either stage is swallowed, and the event still counts as
     * consumed.
     */
    public boolean onTouchEvent(MotionEvent e) {
        try {
            gestureDetector.onTouchEvent(e);
            return handleTouch(e);
        } catch (IllegalArgumentException ex) {
            return true;
        }
    }
}
