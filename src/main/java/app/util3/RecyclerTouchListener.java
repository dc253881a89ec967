/*
 * Turns raw RecyclerView touches into item-level callbacks. Every intercepted event is fed to a
 * GestureDetectorCompat whose listener resolves the child under the touch point to its ViewHolder
 * and calls the matching hook. Press-down and press-up are reported directly from
 * onInterceptTouchEvent. That method always returns false, so the RecyclerView keeps scrolling and
 * dispatching normally. Subclasses implement onSingleTap and may override the other hooks, which
 * do nothing by default.
 */
package app.util3;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Returns null when no child lies under the point, for example a touch in padding or empty
     * space.
     */
    private RecyclerView.ViewHolder findViewHolderAt(float x, float y) {
        View child = recyclerView.findChildViewUnder(x,y);
        return child != null
                ? recyclerView.getChildViewHolder(child) : null;
    }

    public abstract void onSingleTap(MotionEvent e, RecyclerView.ViewHolder holder, int position);
    public void onDoubleTap2(RecyclerView.ViewHolder holder, int position) { }
    public void onLongPress3(MotionEvent e, RecyclerView.ViewHolder holder, int position) { }
    public void onPressDown(MotionEvent e, RecyclerView.ViewHolder holder, int position) {}
    public void onItemScroll(RecyclerView.ViewHolder holder, int position) {}
    public void onPressUp(MotionEvent e, RecyclerView.ViewHolder holder, int position) {}

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    /**
     * A null RecyclerView leaves both fields null and registers nothing, so no callbacks ever
     * arrive.
     */
    public RecyclerTouchListener(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        this.recyclerView = recyclerView;
        // Registers itself, so constructing a subclass is enough to start receiving callbacks.
        this.recyclerView.addOnItemTouchListener(this);

        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Secondary-finger downs count as presses too. The position is NO_POSITION when no item is
        // under the touch.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e.getX(), e.getY());
            onPressDown(e, viewHolder, (viewHolder != null ? viewHolder.getAdapterPosition() : RecyclerView.NO_POSITION));
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e.getX(), e.getY());
            onPressUp(e, viewHolder, (viewHolder != null ? viewHolder.getAdapterPosition() : RecyclerView.NO_POSITION));
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    // GestureListener class.
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e.getX(), e.getY());
            // Single taps always reach the subclass, with a null holder and NO_POSITION when no
            // item was hit.
            onSingleTap(e, viewHolder, (viewHolder != null ? viewHolder.getAdapterPosition() : RecyclerView.NO_POSITION));
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e.getX(), e.getY());
            if (viewHolder != null) {
                // Double tap, long press and scroll skip touches outside items. They clamp a
                // pending NO_POSITION (-1) to 0, so these hooks never receive a negative position.
                onDoubleTap2(viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e.getX(), e.getY());
            if (viewHolder != null) {
                onLongPress3(e, viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector can pass a null start event. In that case the scroll is not reported.
            if (e1 == null || e2 == null) return false;

            // Uses the current event's position, so the reported item is the one under the finger
            // now rather than where the drag began.
            RecyclerView.ViewHolder viewHolder = findViewHolderAt(e2.getX(), e2.getY());
            if (viewHolder != null) {
                onItemScroll(viewHolder, Math.max(viewHolder.getAdapterPosition(), 0));
            }

            return true;
        }
    }

}
