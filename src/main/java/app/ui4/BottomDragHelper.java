/*
 * Supplies the geometry and hit tests a DragFrameLayout needs to move a view between a top bar and
 * a bottom bar. Subclasses provide the bars, the content container, the dragged view and an item
 * view. The free height is the container height minus both bar heights. clampTop keeps the dragged
 * view's top between zero and the free height minus its own height, and getDragRange reports half
 * of the overflow. Touch tests combine the content view's window position with items from the
 * shared item manager.
 */
package app.ui4;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ItemTypes;
import com.jalralin.graphicproc.graphicsitems.ItemView;

import strings.StringDecoder;

abstract public class BottomDragHelper implements DragFrameLayout.DragCallback {
    private final String tag = StringDecoder.decode("", "");
    private Context context;
    /**
     * The shared manager queried for the selected item in isOutsideDragRegion.
     */
    private ItemManager itemManager;

    // 顶部工具的View
    public abstract View getTopBarView();

    // 底部工具的View（用了获取高度）
    public abstract View getBottomBarView();

    // 返回容器，用于减去顶部或底部的高度，计算中间剩余的高度
    public abstract View getContentView();

    // 可以拖动Drag所在的容器
    public abstract View getDragView();

    // 设置有进行Drag操作后，根据Item来判断是否为空
    public abstract ItemView getItemView();

    public BottomDragHelper(Context context) {
        this.context = context;
        itemManager = ItemManager.getInstance(context);
    }

    private int getContainerHeight() {
        View containerView = getContentView();
        return containerView.getHeight();
    }

    /**
     * Free height between the bars; for example, a 2000-pixel container with 150 and 300 pixel
     * bars leaves 1550.
     */
    private int getOffsetHeight(View topToolBar, View bottomToolBar) {
        int topHeight = topToolBar.getHeight();
        int bottomHeight = bottomToolBar.getHeight();
        return getContainerHeight() - topHeight - bottomHeight;
    }

    @Override
    public int clampTop(int top, int dy) {
        View topToolBar = getTopBarView();
        View dragView = getDragView();
        View bottomToolBar = getBottomBarView();
        if (bottomToolBar != null && topToolBar != null && dragView != null) {
            int offsetHeight = getOffsetHeight(topToolBar, bottomToolBar);
            // 最小最大值
            int minTop = offsetHeight - dragView.getHeight();
            int maxTop = 0;

            // For example, with 1550 free pixels and a 2000-pixel view, minTop is -450; a view at
            // -500 moving down gets its proposed top unclamped, so it does not snap to -450.
            if (dragView.getTop() < minTop && dy > 0) {
                return top;
            }

            // Otherwise the top is clamped into minTop..0; a view shorter than the free height
            // gives a positive minTop, so the result is pinned at 0.
            return Math.min(Math.max(top, minTop), maxTop);
        }
        // If any of the three views is missing, movement stops by pinning the top at 0.
        return 0;
    }

    // 当drag松开 或者按下
    @Override
    public void setDragState(int state) {

    }

    // 是否可以在这个区域内进行拖动
    @Override
    public boolean isInDragRegion(float x, float y) {
        View contentView = getContentView();
        if (contentView == null) {
            return false;
        }
        int[] location = new int[2];
        contentView.getLocationInWindow(location);
        int left = location[0];
        // Requires MarginLayoutParams; other layout params throw ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // right holds a width rather than a coordinate: the view width minus its start and end
        // margins, which is added to left below.
        int right = contentView.getWidth() - params.getMarginStart() - params.getMarginEnd();
        // The top edge is the window y shifted by the bottom margin, and bottom is that top plus
        // the full view height.
        int top = location[1] + params.bottomMargin;
        int bottom = contentView.getHeight() + top;
        return x >= left && x <= left + right
                && y >= top
                && y <= bottom;
    }

    @Override
    public boolean isInLockedRegion(float x, float y) {
        // Reports a lock whenever ItemTypes finds an item touched at the point.
        return ItemTypes.isTouchingItem(context, x, y);
    }

    // 是否锁定Locked区域
    @Override
    public void setLockedItemEnabled(boolean enabled) {

    }

    // 正在拖拽中
    @Override
    public void onDragged(float percent, boolean forceDismiss) {

    }

    @Override
    public boolean isOutsideDragRegion(float x, float y) {
        ItemView itemView = getItemView();
        GraphicItem selectedItem = itemManager.getSelectedItem();
        // Only applies when an item view exists: true when the selected item is a photo and the
        // point hits either the item view or that item.
        if (itemView != null) {
            return ItemTypes.isPhoto(selectedItem) && (itemView.containsPoint(x, y)
                    || selectedItem.containsPoint(x, y));
        } else {
            return false;
        }
    }

    @Override
    public int getDragRange() {
        View topToolBar = getTopBarView();
        View dragView = getDragView();
        View bottomToolBar = getBottomBarView();
        if (bottomToolBar != null && topToolBar != null && dragView != null) {
            int offsetHeight = getOffsetHeight(topToolBar, bottomToolBar);
            // 在可拖动的范围内取最大值
            int diffH = dragView.getHeight() - offsetHeight;
            // 高度为负值的话，不需要设置拖动
            diffH = diffH >= 0 ? diffH : 0;
            // 然后添加默认拖动执行的一半距离
            int dargH = (diffH / 2);

            // For example, a 2000-pixel drag view over 1550 free pixels overflows by 450 and
            // yields 225; a shorter view yields 0.
            return dargH;
        }
        return 0;
    }
}
