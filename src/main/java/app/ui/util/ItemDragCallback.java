/*
 * A base DragCallback for a layout whose top, bottom and item views come from subclasses. It
 * limits how far the layout can be dragged and decides which touches belong to the selected
 * graphic item. The selection comes from the GraphicItemStore obtained for the context. When any
 * of the three views is missing, clampTop and getDragRange return 0.
 */
package app.ui.util;

import android.content.Context;
import android.view.View;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;

public abstract class ItemDragCallback implements DragFrameLayout.DragCallback {
    private final String TAG = "DraggedCallback";
    private Context context;
    private GraphicItemStore itemViewManager;

    public ItemDragCallback(Context context) {
        this.context = context;
        itemViewManager = GraphicItemStore.getInstance(context);
    }

    @Override
    public int clampTop(int top, int dy) {
        View itemView = getItemView();
        View headerView = getBottomView();
        View contentView = getTopView();
        if (contentView == null || headerView == null || itemView == null) {
            return 0;//没有获取到布局高度
        }
        // The space left is bottom height minus top height minus item height, and the result is
        // kept within [space, 0]. With heights 1000, 600 and 500 the space is -100: top -150 gives
        // -100, and top 20 gives 0. When the space is 0 or more, the result is always 0.
        final int maxDy = Math.max(top, headerView.getHeight() - contentView.getHeight() - itemView.getHeight());
        return Math.min(maxDy, 0);
    }


    @Override
    public boolean isOutsideDragRegion(float x, float y) {
        ItemView itemView = getItemView();
        GraphicItem currentItem = itemViewManager.getSelectedItem();
        // Dragging is allowed only when the selected item is a bordered item, the item view exists,
        // and the point hits either the item view or the selected item.
        return !(!GraphicItemUtils.isBorderedItem(currentItem)
                || itemView == null
                || !itemView.containsPoint(x, y)
                && !currentItem.containsPoint(x, y));
    }

    @Override
    public void setDragState(int state) {

    }

    @Override
    public int getDragRange() {
        View itemView = getItemView();
        View headerView = getBottomView();
        View contentView = getTopView();
        if (contentView == null || headerView == null || itemView == null) {
            return 0;//没有获取到布局高度
        }
        // Returns 100 when the item does not fit below the top view, that is, when the space is 0
        // or less. For example, 1000 - 600 - 500 = -100 gives 100, and 1000 - 400 - 500 = 100
        // gives 0.
        return (headerView.getHeight() - contentView.getHeight() - itemView.getHeight()) <= 0 ? 100 : 0;
    }

    @Override
    public boolean isInDragRegion(float x, float y) {
        // The hit test is delegated to GraphicItemUtils for whatever item lies at the point.
        return GraphicItemUtils.hasItemAtPoint(context, x, y);
    }

    @Override
    public boolean isInLockedRegion(float x, float y) {
        // No point is ever treated as locked here.
        return false;
    }

    @Override
    public void setLockedItemEnabled(boolean enable) {
        ItemView itemView = getItemView();
        if (itemView != null) {
            // Forwards the lock flag to the item view; nothing happens while no item view exists.
            itemView.setLockSelection(enable);
        }
    }

    @Override
    public void onDragged(float y, boolean isUp) {

    }

    public abstract View getTopView();

    public abstract View getBottomView();

    public abstract com.jalralin.graphicproc.graphicsitems.ItemView getItemView();

}
