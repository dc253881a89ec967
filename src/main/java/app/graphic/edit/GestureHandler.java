/*
 * Turns touch callbacks into a long-press-and-drag swap of items inside the main ItemGroup.
 * onTouchDown schedules longPressRunnable after the system long-press timeout; onPointerDown
 * (second finger) and cancelLongPress remove it. When it fires on a group with more than one item,
 * the selected item is locked and pinned, kept in selectedItem with its index in savedIndex, and
 * the group is locked. onScroll then moves that item's projection values and highlights the item
 * under the finger, and onTouchUp swaps the two and unlocks the group. isLongPressed, selectedItem
 * and savedIndex are shared across these callbacks, so they depend on arriving in that order.
 */
package app.graphic.edit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;

import app.util.AppLog;

import strings.StringDecoder;

import java.util.List;

public class GestureHandler {

    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Set by longPressRunnable and cleared by the next onTouchDown or by cancelLongPress. It
     * decides onTouchUp's result and blocks disableSelectionMode.
     */
    private boolean isLongPressed = false;
    private Context context;
    private GestureListener listener;
    private View view;
    private ItemManager itemManager;
    private ItemGroup selection;
    private Runnable longPressRunnable;
    /**
     * Index of the dragged item within selection when the drag began; onTouchUp uses it to move
     * the filter index along with the item.
     */
    private int savedIndex;
    /**
     * Item being dragged, set by the long press or by setSelectedItem; onScroll and onTouchUp read
     * it.
     */
    private ShapeGraphicItem selectedItem;

    public static GestureHandler create(Context context, View view, GestureListener listener) {
        return new GestureHandler(context, view, listener);
    }

    /**
     * All three arguments are required; a null one throws IllegalArgumentException.
     */
    private GestureHandler(Context context, View view, GestureListener listener) {
        if (context == null || listener == null || view == null) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        this.context = context;
        this.listener = listener;
        this.view = view;
        // Snapshot of the main group; onTouchDown refreshes it before each gesture.
        this.itemManager = ItemManager.getInstance(context);
        this.selection = itemManager.getMainItem();
        // Posted to the view by onTouchDown, so it runs on the view's thread after the timeout.
        // isLongPressed becomes true even when the group conditions below fail.
        this.longPressRunnable = new Runnable() {
            public void run() {
                try {
                    // переводим фотографию в состояние "длинного нажатия"
                    isLongPressed = true;
                    // A drag starts only when the group holds at least two items and the manager's
                    // selected item is an ItemGroup.
                    if (selection != null && selection.getItemCount() > 1 &&
                            itemManager.getSelectedItem() instanceof ItemGroup) {
                        ShapeGraphicItem item = selection.getSelectedItem();
                        savedIndex = selection.getSelectedIndex();
                        selection.setFrozen(false);
                        item.setLocked(true);
                        item.setPinned(true);

                        selectedItem = item;
                        selection.setLocked2(true);
                        if (GestureHandler.this.listener != null) {
                            GestureHandler.this.listener.onItemLongPressed(itemManager.getMainItem());
                        }
                        view.invalidate();
                        resetSelectedItem();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    AppLog.errorWithStack(StringDecoder.decode("", ""), StringDecoder.decode("", ""), t);

                }
            }
        };
    }

    private void invalidateView() {
        if (view != null) {
            view.postInvalidateOnAnimation();
        }
    }

    /**
     * Writes 0, 0 and 1.3 into the first three slots of the array from getProjectionMatrix, whose
     * first two slots onScroll later offsets, then notifies the listener.
     */
    private void resetSelectedItem() {
        float[] params = selectedItem.getProjectionMatrix();
        params[0] = 0.0f;
        params[1] = 0.0f;
        params[2] = 1.3f;
        if (listener != null) {
            listener.onItemSelected(selectedItem);
            listener.onUpdate();
        }
    }

    /**
     * Unlocks the main group only when no long press is active and ItemTypes.isVideo accepts the
     * group.
     */
    public void disableSelectionMode() {
        ItemGroup group = itemManager.getMainItem();
        if (!isLongPressed && ItemTypes.isVideo(group)) {
            group.setLocked2(false);
        }
    }

    /**
     * Only ACTION_POINTER_DOWN is consumed. It removes the pending long press so that a
     * multi-finger gesture cannot start a drag.
     */
    public boolean onPointerDown(MotionEvent event) {
        if (view == null || event == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            view.removeCallbacks(longPressRunnable);
            invalidateView();
            return true;
        }
        return false;
    }

    public boolean onTouchDown(MotionEvent event) {
        if (view == null || listener == null || event == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        selection = itemManager.getMainItem();
        if (isLongPressed) {
            isLongPressed = false;
        }
        // Removing before posting keeps at most one pending runnable when down events repeat.
        view.removeCallbacks(longPressRunnable);
        view.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        return true;
    }

    /**
     * Reads selectedItem and selection without null checks, so a drag or setSelectedItem must have
     * set them first. Distances are doubled; x is added and y subtracted, so distanceX 5 and
     * distanceY 3 give +10 and -6. Always returns false.
     */
    public boolean onScroll(MotionEvent event, float distanceX, float distanceY) {
        float[] params = selectedItem.getProjectionMatrix();
        float dx = 2.0f * distanceX;
        float dy = 2.0f * distanceY;
        params[0] += dx;
        params[1] -= dy;
        listener.onUpdate();
        List<ShapeGraphicItem> items = selection.getItems();
        // With one item or none there is nothing to highlight and no redraw.
        if (items.size() <= 1) return false;
        // Highlights every other item under the finger and clears the rest; the dragged item
        // itself is always cleared.
        for (ShapeGraphicItem item : items) {
            if (item != selectedItem && item.containsPoint(event.getX(), event.getY())) {
                item.setSelected2(true);
            } else {
                item.setSelected2(false);
            }
        }
        invalidateView();
        return false;
    }

    public boolean onTouchUp(MotionEvent event) {
        view.removeCallbacks(longPressRunnable);
        ShapeGraphicItem swapTarget;
        boolean selectionConsumed = false;

        if (view == null || event == null || selection == null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        // A swap is considered only while the group is locked or frozen and an item is being
        // dragged.
        if (selection != null && (selection.isLocked2() || selection.isFrozen()) && selectedItem != null) {

            // The swap target is the group's currently selected item, but only when the finger is
            // inside the group.
            if (selection.containsPoint(event.getX(), event.getY())) {
                swapTarget = selection.getSelectedItem();
            } else {
                swapTarget = null;
            }
            if (swapTarget != null && swapTarget != selectedItem && listener != null) {
                AppLog.error(TAG, StringDecoder.decode("", ""));
                int targetIndex = selection.getSelectedIndex();
                int filterIndex = selection.getFilterIndex();
                // Filters move only in filter mode 2, and only when the filter sits on one of the
                // two swapped slots.
                boolean shouldSwapFilters = selection.getFilterMode() == 2;
                boolean currentFilterIndex = (filterIndex == savedIndex || filterIndex == targetIndex);
                if (shouldSwapFilters && currentFilterIndex) {
                    // The filter index follows its item: with savedIndex 0 and targetIndex 2, a
                    // filter on 0 moves to 2 and a filter on 2 moves to 0.
                    int newFilterIndex = filterIndex == savedIndex ? targetIndex : savedIndex;
                    selection.setFilterIndex(newFilterIndex);
                }
                selection.swapItems(selectedItem, swapTarget);
                itemManager.clearSelection();
                AppLog.error(TAG, StringDecoder.decode("", ""));
            }
            // The group is unlocked and reset even when no swap happened; the listener then gets
            // onItemSwapped with a null target.
            selection.setLocked(false);
            selection.setLocked2(false);
            selection.resetItems();
            listener.onItemSwapped(selectedItem, swapTarget);
            listener.onUpdate();
            invalidateView();
            // обработали свап
            selectionConsumed = true;
        }
        // True when a swap was handled or a long press fired, so a plain tap is not consumed.
        return selectionConsumed || isLongPressed;
    }

    /**
     * Always clears the flag and removes the pending runnable; the check before that only logs.
     */
    public void cancelLongPress() {
        if (longPressRunnable == null || view == null || isLongPressed) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
        isLongPressed = false;
        view.removeCallbacks(longPressRunnable);
    }

    /**
     * Only items that ItemTypes.isAudio accepts are taken; they are cast to ShapeGraphicItem, and
     * their index is taken from the group's current selection.
     */
    public void setSelectedItem(GraphicItem selected) {
        AppLog.error(TAG, StringDecoder.decode("", "") + selected);
        if (ItemTypes.isAudio(selected)) {
            selectedItem = (ShapeGraphicItem) selected;
            savedIndex = selection.getSelectedIndex();
        }
    }

    public interface GestureListener {
        void onItemSwapped(GraphicItem photo1, GraphicItem photo2);

        void onItemLongPressed(GraphicItem photo);

        void onItemSelected(GraphicItem photo);

        void onUpdate();
    }
}
