/*
 * Turns touches on a RecyclerView into item and child-view click and long-press callbacks by
 * running them through a gesture detector instead of setting click listeners on the views.
 * onInterceptTouchEvent binds to the RecyclerView, its adapter and a new detector on the first
 * event or when a different RecyclerView arrives. It then feeds the event to the detector and
 * returns false, so the list scrolls and dispatches touches as usual. The inner handler records
 * the item view under the finger on down. The tap and long-press handlers read that shared state,
 * test the touch against the holder's registered child ids, and call one abstract callback with
 * the adapter and the item's layout position. Items whose view type is one of four fixed values
 * get no callbacks.
 */
package glide.media;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

import strings.StringDecoder;

//touchListener allow Clicking items and their child views in recyclerview manually
public abstract class ChildClickTouchListener implements RecyclerView.OnItemTouchListener {

    public static String TAG = StringDecoder.decode("", "");
    /**
     * The RecyclerView the detector was built for; a different one passed to onInterceptTouchEvent
     * replaces it along with the adapter and the detector.
     */
    private RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    /**
     * Handed to every callback; set from the RecyclerView when binding, or read lazily by
     * isSpecialItemAt if still null.
     */
    protected RecyclerView.Adapter adapter;
    private boolean pressedDown = false;
    /**
     * Set once onShowPress or a long press has acted on the pressed item; the UP branch of
     * onInterceptTouchEvent uses it to clear the pressed look when no tap callback did.
     */
    private boolean pressHandled = false;
    /**
     * Top-level item view under the finger at the down event, or null when the down landed outside
     * every item; cleared by resetPressState.
     */
    private View pressedView = null;
    private boolean hapticEnabled = true;

    //item view types that are not handled as clickable items
    private boolean isSpecialItemAt(int pos) {

        // With neither a cached adapter nor a RecyclerView there is no view type to read, so the
        // position counts as an ordinary item.
        if(adapter == null) {
            if (recyclerView != null) {
                adapter = (BaseQuickAdapter) recyclerView.getAdapter();
            } else
                return false;
        }

        // A type equal to any of these four values blocks clicks and long presses;
        // isSpecialItemType must keep the same list.
        int itemType = adapter.getItemViewType(pos);
        return (itemType == 1365
                || itemType == 273
                || itemType == 819
                || itemType == 546);
    }

    /**
     * Same four values as isSpecialItemAt, but for a type already read from a holder; the UP
     * cleanup uses it to leave the pressed state of those items untouched.
     */
    private boolean isSpecialItemType(int type) {
        return (type == 1365 ||
                type == 273 ||
                type == 819 ||
                type == 546);

    }

    //Update the ripple effect coordinates
    private void updateHotspot(MotionEvent event, View view) {
        // Moves the background drawable's hotspot, the origin of a ripple, toward the touch; views
        // without a background are skipped.
        if (view != null && view.getBackground() != null)
            view.getBackground().setHotspot(event.getRawX(), event.getY() - view.getY());
    }

    //return true if the touch is inside the view
    public boolean isTouchInside(View view, MotionEvent event) {

        final int[] location = new int[2];
        // A null or not-shown view never contains the touch, so callers can pass a findViewById
        // result straight in.
        if (view == null || !view.isShown())
            return false;

        view.getLocationOnScreen(location);
        final int left = location[0], top = location[1];
        // Compares raw screen coordinates with the view's on-screen bounds, edges included: for a
        // view at left 100 and width 50, rawX 150 is inside and 150.5 is outside.
        return !(event.getRawX() < left ||
                event.getRawX() > left + view.getWidth() ||
                event.getRawY() < top ||
                event.getRawY() > top + view.getHeight());
    }

    //Called when a clickable child view of an item is clicked
    public abstract void onChildClick(RecyclerView.Adapter baseQuickAdapter, View view, int position);

    /**
     * Called for a long press on an enabled registered long-click child that is not a nest view;
     * the item long press then does not fire.
     */
    public abstract void onChildLongClick(RecyclerView.Adapter baseQuickAdapter, View view, int position);

    /**
     * Called for a long press that hit no registered long-click child.
     */
    public abstract void onItemLongClick(RecyclerView.Adapter baseQuickAdapter, View view, int position);

    /**
     * Called for a tap that hit no enabled registered click child, or on an item with no
     * registered children.
     */
    public abstract void onItemClick(RecyclerView.Adapter baseQuickAdapter, View view, int position);



    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

        // Binds lazily on the first event, because the RecyclerView is only known once it starts
        // delivering touches.
        if (recyclerView == null) {
            recyclerView = rv;
            adapter = recyclerView.getAdapter();
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ChildGestureHandler(recyclerView));

        } else if (recyclerView != rv) {
            // Rebinding keeps the detector's handler and the adapter in step when the listener is
            // moved to another RecyclerView.
            recyclerView = rv;
            adapter = recyclerView.getAdapter();
            gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ChildGestureHandler(recyclerView));
        }

        // If the detector did not consume the event and it is an UP after a shown or long press,
        // the gesture ended without a handled tap, so the pressed look and both flags are cleared
        // here.
        if (!gestureDetector.onTouchEvent(e))
            if (e.getActionMasked() == MotionEvent.ACTION_UP && pressHandled) {
                if (null != pressedView) {
                    BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);
                    // Special item types keep their pressed state.
                    if (vh == null || !isSpecialItemType(vh.getItemViewType()))
                        pressedView.setPressed(false);
                }
                pressHandled = false;
                pressedDown = false;

            }


        // Never intercepting means child views and scrolling still receive every event; this
        // listener only observes.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        // Feeds the same detector; RecyclerView calls this only for a listener whose
        // onInterceptTouchEvent returned true.
        gestureDetector.onTouchEvent(e);

    }

    /**
     * Turns the long-press vibration on or off; it is on by default.
     */
    public void setHapticFeedbackEnabled(boolean flag) {
        hapticEnabled = flag;
    }


    /**
     * Detector callbacks that decide what a gesture hit; they read and write the outer listener's
     * press fields rather than their own.
     */
    private class ChildGestureHandler implements GestureDetector.OnGestureListener {

        private RecyclerView recyclerView;
        ChildGestureHandler(RecyclerView rv) {
            recyclerView = rv;
        }

        /**
         * Clears the pressed look after 50 ms so the pressed state shows briefly, but clears the
         * flags at once so the next gesture starts fresh.
         */
        private void resetPressState(final View view) {
            if (view != null)
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null)
                            view.setPressed(false);
                    }
                }, 50);
            pressedDown = false;
            pressedView = null;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            pressedDown = true;
            // findChildViewUnder takes coordinates relative to the RecyclerView and returns the
            // direct child item view, or null.
            pressedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (pressedDown && pressedView != null) {
                // A press that was shown but not yet tapped still needs its flags cleared on UP.
                pressHandled = true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (pressedDown && pressedView != null) {

                // Taps while the list scrolls or settles are ignored; returning false lets the UP
                // branch of onInterceptTouchEvent clean up.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    return false;

                View childView = pressedView;

                BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(childView);
                if (isSpecialItemAt(vh.getLayoutPosition()))
                    return false;

                // Ids registered on the holder for child clicks, and nest-view ids whose taps are
                // left to the child view itself.
                Set<Integer> childSet = vh.getChildClickViewIds();
                Set<Integer> nestViews = vh.getNestViews();
                if (childSet != null && childSet.size() > 0) {
                    // The first registered, enabled and shown child containing the touch wins:
                    // with ids {A, B} and the touch in B, onChildClick gets B and the item click
                    // is skipped; if B is a nest view the tap returns false with no callback.
                    for (Integer id : childSet) {

                        View cView = childView.findViewById(id);

                        if (cView != null) {
                            if (isTouchInside(cView, e) && cView.isEnabled()) {

                                if (nestViews == null || !nestViews.contains(id)) {

                                    updateHotspot(e, cView);
                                    cView.setPressed(true);
                                    onChildClick(adapter, cView, vh.getLayoutPosition());
                                    resetPressState(cView);
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            // A registered child outside the touch loses any pressed look before
                            // the loop goes on.
                            cView.setPressed(false);
                        }
                    }

                    // No registered child contained the touch, so the tap falls through to the
                    // item: the row is pressed and every registered child is unpressed.
                    updateHotspot(e, childView);
                    pressedView.setPressed(true);


                    for (Integer id : childSet) {

                        View cView = childView.findViewById(id);

                        if (cView != null) {
                            cView.setPressed(false);
                        }
                    }


                } else {

                    updateHotspot(e, childView);
                    pressedView.setPressed(true);

                    if (childSet != null && childSet.size() > 0) {
                        for (Integer id : childSet) {
                            View cView = childView.findViewById(id);
                            if (cView != null) {
                                cView.setPressed(false);
                            }
                        }
                    }
                }

                // Reached from both branches once no child took the tap.
                onItemClick(adapter, childView, vh.getLayoutPosition());
                resetPressState(childView);

            }

            // Also true when no item was under the finger, which skips the UP cleanup in
            // onInterceptTouchEvent.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * Gives haptic feedback before the special-item check, then tries registered long-click
         * children before the whole item, setting pressHandled so the UP branch clears the pressed
         * look.
         */
        @Override
        public void onLongPress(MotionEvent e) {


            //if d recyclerView is not in idle state don't handle long clicks
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                return;

            if (pressedDown && pressedView != null) {


                if (hapticEnabled)
                    pressedView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);


                BaseViewHolder vh = (BaseViewHolder) recyclerView.getChildViewHolder(pressedView);

                if (isSpecialItemAt(vh.getLayoutPosition()))
                    return;

                Set<Integer> childInstancesSet = vh.getItemChildLongClickViewIds();
                Set<Integer> nestViews = vh.getNestViews();
                // Set when a long-click child contains the touch, which stops the item long press;
                // nest views set it too, so their long presses end with no callback.
                boolean bubble = false;

                if (childInstancesSet != null && childInstancesSet.size() > 0) {
                    for (Integer id : childInstancesSet) {

                        View cView = pressedView.findViewById(id);

                        // isTouchInside is false for a null view, so ids missing from this item
                        // are passed over.
                        if (isTouchInside(cView, e) && cView.isEnabled()) {
                            if (nestViews == null || !nestViews.contains(id)) {

                                updateHotspot(e, cView);
                                onChildLongClick(adapter, cView, vh.getLayoutPosition());
                                cView.setPressed(true);
                                pressHandled = true;
                            }
                            bubble = true;
                            break;
                        }

                    }
                }

                if (!bubble) {
                    onItemLongClick(adapter, pressedView, vh.getLayoutPosition());
                    updateHotspot(e, pressedView);
                    pressedView.setPressed(true);

                    // Only the item row stays pressed; its long-click children are unpressed.
                    if (childInstancesSet != null) {
                        for (Integer id : childInstancesSet) {
                            View cView = pressedView.findViewById(id);
                            if (cView != null)
                                cView.setPressed(false);
                        }
                    }
                    pressHandled = true;
                }
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false; // no use
        }
    }
}
