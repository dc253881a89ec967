/*
 * Abstract RecyclerView item-touch listener that reports raw down and up events and recognised
 * gestures, each with the ViewHolder under the finger and its adapter position. The constructor
 * registers the listener with the given RecyclerView and builds a GestureDetectorCompat.
 * onInterceptTouchEvent feeds every event to that detector, whose GestureListener finds the item
 * and calls the matching callback. Subclasses must implement onItemSingleTap; the other callbacks
 * default to doing nothing.
 */
package app.util2;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dispatches touch and gesture events on RecyclerView items.
 */

public abstract class RecyclerItemTouchListener
   implements RecyclerView.OnItemTouchListener
{

    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;

    /**
     * With a null RecyclerView nothing is registered and gestureDetector stays null.
     */
    public RecyclerItemTouchListener(final RecyclerView rv) {
        if (rv != null) {
            this.recyclerView = rv;
            this.recyclerView.addOnItemTouchListener(this);

            this.gestureDetector = new GestureDetectorCompat(this.recyclerView.getContext(),
                    new GestureListener());
        }
    }

    /**
     * Returns null when no child view lies under the point, for example on empty space below the
     * last item.
     */
    private RecyclerView.ViewHolder findViewHolder (float x, float y) {
        View child = recyclerView.findChildViewUnder(x, y);
        return (child != null ? recyclerView.getChildViewHolder(child) : null);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is fed here because this method sees every event, which keeps gesture
        // recognition working even though the listener never intercepts.
        this.gestureDetector.onTouchEvent(e);

        // -1 when no item is under the touch point
        final int CASE_NO_ITEMS = -1;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            RecyclerView.ViewHolder vh = findViewHolder(e.getX(), e.getY());
            // getAdapterPosition can also return -1 for a holder that is being laid out or
            // removed, so -1 does not always mean that no item was hit.
            int holderPosition = vh != null ? vh.getAdapterPosition() : CASE_NO_ITEMS;
            onItemTouchDown(e, vh, holderPosition);
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            RecyclerView.ViewHolder vh = findViewHolder(e.getX(), e.getY());
            int holderPosition = vh != null ? vh.getAdapterPosition() : CASE_NO_ITEMS;
            onItemTouchUp(e, vh, holderPosition);
        }

        // Returning false leaves the touch stream with the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        this.gestureDetector.onTouchEvent(e);
    }

    public abstract void onItemSingleTap(MotionEvent e, RecyclerView.ViewHolder vh, int position);

    public void onItemTouchDown(MotionEvent e, RecyclerView.ViewHolder vh, int position) {}

    public void onItemTouchUp(MotionEvent e, RecyclerView.ViewHolder vh, int position) {}

    public void onItemScroll(RecyclerView.ViewHolder vh, int position) {}

    public void onItemLongPress(MotionEvent e, RecyclerView.ViewHolder vh, int position){}

    public void onItemDoubleTap(RecyclerView.ViewHolder vh, int position) {}

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder vh = findViewHolder(e.getX(), e.getY());
            int pos = vh != null ? vh.getAdapterPosition() : -1;
            onItemSingleTap(e, vh, pos);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float aX, float aY) {

            // e1 is the down event that started the scroll. True is returned whenever both events
            // exist, even if no item is under e2.
            if (e1 != null && e2 != null) {
                RecyclerView.ViewHolder vh = findViewHolder(e2.getX(), e2.getY());
                if (vh != null) {
                    // Negative adapter positions are clamped to 0
                    int pos = Math.max(vh.getAdapterPosition(), 0);
                    onItemScroll(vh, pos);
                }
                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder vh = findViewHolder(e.getX(), e.getY());

            if (vh != null) {
                // Negative adapter positions are clamped to 0
                int pos = Math.max(vh.getAdapterPosition(), 0);
                onItemLongPress(e, vh, pos);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            RecyclerView.ViewHolder vh = findViewHolder(e.getX(), e.getY());

            if (vh != null) {
                // Negative adapter positions are clamped to 0
                int pos = Math.max(vh.getAdapterPosition(), 0);
                onItemDoubleTap(vh, pos);
            }

            // Reports the double tap as handled whether or not an item was hit.
            return true;
        }
    }
}
