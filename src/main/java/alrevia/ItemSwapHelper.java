/*
 * Lets the user drag one grid cell onto another to exchange them. onTouchDown arms a delayed
 * runnable for the long-press timeout, and a second pointer or cancelLongPress removes it. When
 * the runnable fires on a grid with more than one cell, while the grid is the store's selected
 * item, it marks the selected cell as the swap item, records its index and calls beginSwap.
 * onScroll then shifts the swap item's colour vector by the drag and highlights the cell under the
 * finger. onSwapUp exchanges the two cells if the release lands on another cell, clears the
 * selection and reports through SwapCallback.
 */
package alrevia;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import app.util.Logger;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;

import java.util.List;

public class ItemSwapHelper {
    /**
     * Set when the long-press runnable fires, cleared on the next touch down or by
     * cancelLongPress; onSwapUp returns true while it is set.
     */
    private boolean isLongPressed = false;
    private Context context;
    private GraphicItemStore itemManager;
    private GridContainerItem gridManager;
    private SwapCallback callback;
    private View itemView;
    private Runnable longPressRunnable;
    /**
     * The grid's selected index when the swap item was chosen, compared with the grid index in
     * onSwapUp.
     */
    private int originalIndex;
    private GridImageItem swapItem;

    private ItemSwapHelper(Context context, View itemView, SwapCallback callback) {
        // All three are required here, since the runnable and the touch handlers use them without
        // further checks.
        if (context == null || callback == null || itemView == null) {
            throw new IllegalArgumentException("mContext or callback, displayView may not be null");
        }

        this.context = context;
        this.callback = callback;
        this.itemView = itemView;
        this.itemManager = GraphicItemStore.getInstance(context);
        this.gridManager = itemManager.getGridItem();

        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    isLongPressed = true;
                    GridContainerItem gridContainer = gridManager;
                    if (gridContainer != null) {
                        // A swap starts only with at least two cells and the grid as the selected
                        // item; otherwise the long press just sets the flag.
                        if (gridContainer.getItemCount() > 1 && (itemManager.getSelectedItem() instanceof GridContainerItem)) {
                            GridImageItem item = gridContainer.getSelectedItem();
                            originalIndex = gridManager.getSelectedIndex();
                            // The frame is hidden and the selection shown, which onSwapUp checks
                            // before swapping.
                            gridContainer.setShowFrame(false);
                            item.setSelected(true);
                            item.setLocked2(true);
                            swapItem = item;
                            gridContainer.setShowSelection(true);

                            if (callback != null) {
                                callback.onSwapItemSelected(itemManager.getGridItem());
                            }
                            itemView.invalidate();
                            beginSwap();
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    Logger.errorWithThrowable("ItemAdjustSwapHelper", "LongPressedRunnable occur exception", throwable);
                }
            }
        };
    }

    public static ItemSwapHelper create(Context context, View itemView, SwapCallback callback) {
        return new ItemSwapHelper(context, itemView, callback);
    }

    private void invalidateView() {
        View displayView = itemView;
        if (displayView != null) {
            displayView.postInvalidateOnAnimation();
        }
    }

    private void beginSwap() {
        // The first three entries are written in place, and onScroll accumulates into this same
        // array; swapItem must already be set, as the runnable does just before.
        float[] vector = swapItem.getColorVector();
        vector[0] = 0;
        vector[1] = 0;
        vector[2] = 1.3f;

        if (callback != null) {
            callback.onSwapStarted(swapItem);
            callback.onSwapReset();
        }
    }

    public void endLongPress() {
        GridContainerItem gridContainer = itemManager.getGridItem();
        if (!isLongPressed && GraphicItemUtils.isGridContainerShowingSelection(gridContainer)) {
            gridContainer.setShowSelection(false);
        }
    }

    /**
     * Returns true only when a second pointer goes down.
     */
    public boolean onPointerDown(MotionEvent ev) {
        if (itemView == null || ev == null) {
            Logger.error("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }
        int action = MotionEventCompat.getActionMasked(ev);
        // a second pointer going down cancels the pending long press
        if (action == 5) {
            itemView.removeCallbacks(longPressRunnable);
            invalidateView();
            return true;
        }

        return false;
    }

    public boolean onTouchDown(MotionEvent ev) {
        if (itemView == null || callback == null || ev == null) {
            Logger.error("ItemAdjustSwapHelper", "mItemView == null || mCallback == null || ev == null may not be null");
            return false;
        }

        // The grid is re-read on each touch down, so a replaced grid is used.
        gridManager = itemManager.getGridItem();

        if (isLongPressed) {
            isLongPressed = false;
        }
        // Removing before posting leaves at most one pending runnable, however many downs arrive.
        itemView.removeCallbacks(longPressRunnable);
        itemView.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        return true;
    }

    public boolean onScroll(MotionEvent ev, float distanceX, float distanceY) {
        float[] vector = swapItem.getColorVector();
        // Drag distances are doubled, with x added and y subtracted; distanceX 5 and distanceY 3
        // change the entries by +10 and -6.
        vector[0] += 2f * distanceX;
        vector[1] -= 2f * distanceY;
        callback.onSwapReset();
        List<GridImageItem> displayList = gridManager.getItemList();
        // With one cell or none, nothing is highlighted and the event is not consumed.
        if (displayList.size() <= 1) {
            return false;
        }
        for (GridImageItem item : displayList) {
            // Only a cell under the pointer other than the swap item is highlighted, and every
            // other cell is cleared.
            if (item != swapItem && item.containsPoint(ev.getX(), ev.getY())) {
                item.setSelected2(true);
            } else {
                item.setSelected2(false);
            }
        }
        invalidateView();

        return false;
    }

    public boolean onSwapUp(MotionEvent ev) {
        // The pending long press is cancelled first, so lifting the finger before the timeout
        // never starts a swap.
        itemView.removeCallbacks(longPressRunnable);
        if (itemView == null || ev == null || this.gridManager == null) {
            Logger.error("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");
            return false;
        }
        GridContainerItem gridContainer = gridManager;
        boolean handled = false;
        if (gridContainer != null) {
            // A swap is handled only while the grid shows its selection or frame and a swap item
            // exists.
            if ((gridContainer.isShowSelection() || gridContainer.isShowFrame()) && swapItem != null) {
                GridImageItem item = null;
                // A release outside the grid leaves item null: nothing is exchanged, but selection
                // is still cleared and the callback gets null.
                if (gridContainer.containsPoint(ev.getX(), ev.getY())) {
                    item = gridContainer.getSelectedItem();
                }
                if (item != null && item != swapItem && callback != null) {
                    Logger.error("ItemAdjustSwapHelper", "start swap grid");
                    int oldIndex = gridContainer.getSelectedIndex();
                    int curIndex = gridContainer.getGridIndex();
                    // For grid type 2, when the grid index equals one of the two indices it is
                    // switched to the other; with originalIndex 1, oldIndex 3 and grid index 1,
                    // setGridType gets 3.
                    if (gridContainer.getGridType() == 2) {
                        if (curIndex == originalIndex || curIndex == oldIndex) {
                            int toIndex = curIndex != originalIndex ? originalIndex : oldIndex;
                            gridContainer.setGridType(toIndex);
                        }
                    }

                    gridContainer.exchangeItems(swapItem, item);
                    itemManager.clearSelection();
                    Logger.error("ItemAdjustSwapHelper", "finished swap grid");
                }

                gridManager.setSelected(false);
                gridManager.setShowSelection(false);
                gridManager.clearSelection();

                // Called even when no exchange happened, with the second argument possibly null.
                callback.onItemsSwapped(swapItem, item);
                callback.onSwapReset();
                invalidateView();
                handled = true;
            }

            // Consumes the release when a swap was handled or a long press had fired.
            return handled || isLongPressed;
        }

        Logger.error("ItemAdjustSwapHelper", "mItemView == null || ev == null may not be null");

        return false;
    }

    public void cancelLongPress() {
        // Only logs; the flag is still reset and the runnable removed.
        if (longPressRunnable == null || itemView == null || isLongPressed) {
            Logger.error("ItemAdjustSwapHelper", "remove runnable failed: mLongPressedRunnable == null || mItemView == null");
        }
        isLongPressed = false;
        itemView.removeCallbacks(longPressRunnable);
    }

    public void setSwapItem(GraphicItem item) {
        Logger.error("ItemAdjustSwapHelper", "set swap image item=" + item);
        if (item instanceof GridImageItem) {
            swapItem = (GridImageItem) item;
            // The index comes from the grid's current selection, not from the item passed in.
            originalIndex = gridManager.getSelectedIndex();
        }
    }

    public interface SwapCallback {
        void onSwapStarted(GraphicItem item);

        void onItemsSwapped(GraphicItem canvas, GraphicItem image);

        void onSwapReset();

        void onSwapItemSelected(GraphicItem graphicItem);
    }
}
