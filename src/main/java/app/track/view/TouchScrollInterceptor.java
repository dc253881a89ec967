/*
 * Watches touches on a RecyclerView and, once a drag passes the system touch slop along an axis
 * the layout manager can scroll, adds the given scroll listener to the RecyclerView. It follows
 * one active pointer. Down and pointer-down events reset the anchor to the new touch, and when the
 * active pointer lifts, tracking moves to another pointer. Interception is left to
 * SimpleOnItemTouchListener, so this class itself never claims a gesture.
 */
package app.track.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import strings.StringDecoder;
import app.util.AppLog;

public class TouchScrollInterceptor extends RecyclerView.SimpleOnItemTouchListener {

    private final String TAG = StringDecoder.decode("", "");
    private int touchSlop;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private RecyclerView.OnScrollListener scrollListener;
    private int activePointerId;

    public TouchScrollInterceptor(Context context, RecyclerView.OnScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
        // The slop is in pixels, scaled for the device density.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return super.onInterceptTouchEvent(rv, e);
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        super.onTouchEvent(recyclerView, motionEvent);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        boolean scrolling = false;
        int previousX;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = motionEvent.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel, e.g. 10.6 → 11.
                previousX = (int) (motionEvent.getX() + 0.5f);
                this.lastX = previousX;
                this.downX = previousX;

                this.lastY = (int) (motionEvent.getY() + 0.5f);
                this.downY = this.lastY;
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                // Up, cancel and outside events leave the stored anchors as they are until the
                // next down.
                return;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                // If the tracked pointer is missing from this event, it is logged and the move is
                // ignored.
                if (pointerIndex < 0) {
                    AppLog.error(this.TAG, StringDecoder.decode("", "") + this.activePointerId
                        + StringDecoder.decode("", ""));
                    return;
                }
                int eventX = (int) (motionEvent.getX(pointerIndex) + 0.5f);
                int eventY = (int) (motionEvent.getY(pointerIndex) + 0.5f);
                // The deltas are anchor minus current, so dX is positive when the finger moves
                // left.
                int dX = this.lastX - eventX;
                int dY = this.lastY - eventY;
                // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. The slop test runs only while not
                // already dragging, e.g. slop 8, lastX 100, eventX 90 gives dX 10 > 8, so
                // scrolling starts.
                if (recyclerView.getScrollState() != 1) {
                    if (layoutManager.canScrollHorizontally() && Math.abs(dX) > this.touchSlop) {
                        scrolling = true;
                    }
                    if (layoutManager.canScrollVertically() && Math.abs(dY) > this.touchSlop) {
                        scrolling = true;
                    }
                    if (scrolling) {
                        // Registers the listener at the moment movement passes the slop.
                        recyclerView.addOnScrollListener(this.scrollListener);
                    }
                }
                // The anchor moves only once scrolling has begun. Below the slop it stays put, so
                // several small moves add up toward the threshold.
                if (scrolling || recyclerView.getScrollState() == 1) {
                    this.lastX = eventX;
                    this.lastY = eventY;
                    return;
                }
                return;
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerIndex2 = motionEvent.getActionIndex();
                // A newly added finger becomes the tracked pointer, and its position is the new
                // anchor.
                this.activePointerId = motionEvent.getPointerId(pointerIndex2);
                previousX = (int) (motionEvent.getX(pointerIndex2) + 0.5f);
                this.lastX = previousX;
                this.downX = previousX;

                this.lastY = (int) (motionEvent.getY(pointerIndex2) + 0.5f);
                this.downY = this.lastY;
                return;
            case MotionEvent.ACTION_POINTER_UP:
                int actionIndex = motionEvent.getActionIndex();
                if (motionEvent.getPointerId(actionIndex) != this.activePointerId) return;
                // When the tracked finger lifts, tracking switches to index 1 if the lifted one
                // was index 0, and to index 0 otherwise.
                int newIndex = actionIndex == 0 ? 1 : 0;
                this.activePointerId = motionEvent.getPointerId(newIndex);

                previousX = (int) (motionEvent.getX(newIndex) + 0.5f);
                this.lastX = previousX;
                this.downX = previousX;

                this.lastY = (int) (motionEvent.getY(newIndex) + 0.5f);
                this.downY = this.lastY;
                return;
        }
    }
}
