/*
 * Every touch event the RecyclerView passes to this listener goes into one GestureDetector, which
 * is built on first use and rebuilt when events come from a different RecyclerView. Its gesture
 * listener finds the child under the finger and calls one abstract hook per gesture:
 * onItemAttached on down, onItemDetached on show press, onItemBound on a single tap and
 * onItemRecycled on a long press. Each hook receives the child's ViewHolder, its view and its
 * adapter position.
 */
package thumbnail;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for a RecyclerView that turns gestures on a child into item callbacks: a finger
 * landing on an item, the press being shown, a tap and a long press.
 */
public abstract class WallLogTag extends RecyclerView.SimpleOnItemTouchListener {
    /**
     * The detector and the RecyclerView it was built for are replaced together, because the inner
     * listener reads the recyclerView field for every child lookup.
     */
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onItemAttached(RecyclerView.ViewHolder viewHolder, View view, int position);

    public abstract void onItemDetached(RecyclerView.ViewHolder viewHolder, View view, int position);

    public abstract void onItemBound(RecyclerView.ViewHolder viewHolder, View view, int position);

    public abstract void onItemRecycled(RecyclerView.ViewHolder viewHolder, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        // Returning false leaves the gesture unclaimed, so scrolling and the child views still
        // receive the events.
        detector(rv).onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent event) {
        detector(rv).onTouchEvent(event);
    }

    private GestureDetector detector(RecyclerView rv) {
        // Assigning recyclerView before building the detector makes the new gesture listener look
        // up children in the RecyclerView that sent the event.
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        // The position comes from getChildAdapterPosition, which can be
                        // RecyclerView.NO_POSITION (-1) while the item is being removed or adapter
                        // updates are pending.
                        onItemAttached(recyclerView.getChildViewHolder(child), child, recyclerView.getChildAdapterPosition(child));
                    }
                    return child != null;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    // onShowPress fires when a finger stays down briefly without moving or
                    // lifting.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        onItemDetached(recyclerView.getChildViewHolder(child), child, recyclerView.getChildAdapterPosition(child));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // A tap on empty space between or beyond the items calls no hook.
                    if (child == null) {
                        return false;
                    }
                    onItemBound(recyclerView.getChildViewHolder(child), child, recyclerView.getChildAdapterPosition(child));
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A finger held down long enough fires this instead of a single tap.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        onItemRecycled(recyclerView.getChildViewHolder(child), child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        return gestureDetector;
    }
}
