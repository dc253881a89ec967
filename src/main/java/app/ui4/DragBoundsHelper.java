/*
 * Supplies drag limits to a DragFrameLayout from the heights of a top view, a bottom view and the
 * selected ItemView, which subclasses provide. It answers touch hit tests through ItemTypes and
 * the ItemManager fetched at construction. The height-based answers return 0 when any of the three
 * views is null.
 */
package app.ui4;

import android.content.Context;
import android.view.View;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.ItemView;

import strings.StringDecoder;

public abstract class DragBoundsHelper implements DragFrameLayout.DragCallback {

    private ItemManager itemManager;
    private Context context;
    private final String logTag = StringDecoder.decode("", "");

    public abstract ItemView getItemView();
    public abstract View getTopView();
    public abstract View getBottomView();

    public DragBoundsHelper(Context ctx){
        context = ctx; itemManager = ItemManager.getInstance(ctx);
    }

    @Override
    public void setDragState(int state) {
    }

    @Override
    public boolean isInDragRegion(float mx, float my) {
        return false;
    }

    @Override
    public boolean isInLockedRegion(float mx, float my) {
        return ItemTypes.isTouchingItem(context, mx, my);
    }

    @Override
    public boolean isOutsideDragRegion(float mx, float my) {
        ItemView sel_view = getItemView();
        GraphicItem item = itemManager.getSelectedItem();
        // True only for a selected photo item, and only when the point lies inside either the item
        // view or the item itself.
        return ItemTypes.isPhoto(item) && sel_view != null && (sel_view.containsPoint(mx, my) || item.containsPoint(mx, my));
    }

    @Override
    public void setLockedItemEnabled(boolean mx) {
        ItemView sel_view = getItemView();
        if (sel_view != null) {
            sel_view.setLockSelection(mx);
        }
    }

    @Override
    public int getDragRange() {
        int dragRange = 0;
        ItemView sel_view = getItemView();
        View bv = getBottomView();
        View tv = getTopView();
        // The range of 100 is reported only when the bottom view's height, minus the top view's
        // and the item view's, is zero or less.
        if (tv != null && bv != null && sel_view != null && bv.getHeight() - tv.getHeight() - sel_view.getHeight() <= 0) {
            dragRange = 100;
        }
        return dragRange;
    }

    @Override
    public int clampTop(int mx, int my) {
        int result = 0;
        ItemView itemView = getItemView();
        View bottomView = getBottomView();
        View topView = getTopView();
        if (topView != null && bottomView != null && itemView != null) {
            // Clamps mx to the range from that difference up to 0. With heights 1000, 200 and 900
            // the floor is -100, so -150 becomes -100 and 30 becomes 0. When the difference is
            // positive the result is always 0.
            result = Math.max(mx, bottomView.getHeight() - topView.getHeight() - itemView.getHeight());
            result = Math.min(result, 0);
        }
        return result;
    }

    @Override
    public void onDragged(float mx, boolean my) {
    }
}
