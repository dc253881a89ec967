package alrevia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import app.util.Logger;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.ItemListenerDispatcher;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;

public class WaterMarkTouchHelper
{
    private Context     context;
    private View        view;
    private boolean     insideOnDown;
    private boolean     dragged;

    /**
     * Private constructor for WaterMarkTouchHelper.
     *
     * @param context The context used for looking up the GraphicItemStore.
     * @param view    The view associated with the touch events.
     * @throws IllegalArgumentException if the context or view is null.
     */
    private WaterMarkTouchHelper(Context context, View view)
    {
        if (context == null || view == null)
            throw new IllegalArgumentException("context or view may not be null");

        this.context = context;
        this.view    = view;
    }

    /**
     * Creates a new instance of WaterMarkTouchHelper.
     *
     * @param context The context used for looking up the GraphicItemStore.
     * @param view    The view associated with the touch events.
     * @return A new instance of WaterMarkTouchHelper.
     */
    public static WaterMarkTouchHelper create(Context context, View view)
    {
        return new WaterMarkTouchHelper(context, view);
    }

    /**
     * Handles touch events on the background WatermarkItem.
     * If a touch is detected within the boundaries of the item, it dispatches a flip event.
     *
     * @param event           The MotionEvent to handle.
     * @param itemEventListener       The listener to notify about item events.
     * @return True if the event was handled, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event, ItemListenerDispatcher itemEventListener)
    {
        // view is never null after construction, but the check also covers the listener and the
        // event.
        if (itemEventListener == null || view == null || event == null) {
            Logger.error("WaterMarkItemHelper", "mListener == null || event == null may not be null");
            return false;
        }

        WatermarkItem item = GraphicItemStore.getInstance(context).getBackgroundItem();
        // Only a selectable frame-type background item takes part, so other touches pass through
        // unhandled.
        if (!GraphicItemUtils.isWatermarkItem(item) || !item.isSelectable()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                insideOnDown = item.containsPoint(event.getX(), event.getY());
                dragged      = false;
                // Returning true on ACTION_DOWN is needed to receive the later MOVE and UP events
                // for this gesture.
                if (insideOnDown) return true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the item once during the gesture cancels the flip, even if the finger
                // comes back inside.
                if (insideOnDown && !item.containsPoint(event.getX(), event.getY())) {
                    dragged = true;
                }
                // MOVE is never consumed, so other handlers can still drag.
                return false;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return false;
        }

        // A flip fires only when the tap both starts and ends inside the item without leaving it.
        if (!insideOnDown || dragged) return false;
        if (item.containsPoint(event.getX(), event.getY())) {
            itemEventListener.dispatchFlingUp(view, item);
            return true;
        }
        return false;
    }
}
