/*
 * A DragCallback for a text editing layout, with top, bottom, header and content views plus the
 * item view supplied by subclasses. The bottom view acts as the parent. The room for the content
 * is the parent height minus the top and header heights minus the content height, and clampTop and
 * getDragRange derive their limits from it. Touches over the header view count as locked, and the
 * selected-item tests follow the same rule as ItemDragCallback.
 */
package app.ui.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jalralin.baseutils.widget.DragFrameLayout;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.GraphicItemUtils;
import com.jalralin.graphicproc.graphicsitems.ItemView;

public abstract class TextDragCallback implements DragFrameLayout.DragCallback {
    private final String TAG = "TextDraggedCallback";
    private Context context;
    private GraphicItemStore itemViewManager;


    public TextDragCallback(Context context) {
        this.context = context;
        itemViewManager = GraphicItemStore.getInstance(context);
    }

    /**
     * Requires getHeaderView to be non-null. clampTop and getDragRange check only the other three
     * views before they reach this.
     */
    private int getDragHandleHeight() {
        return getHeaderView().getHeight();
    }

    private int calculateMaxOffset(View parentView,View headerView){
        return parentView.getHeight() - headerView.getHeight() - getDragHandleHeight();
    }


    @Override
    public int clampTop(int top, int dy) {
        View parentView = getBottomView();
        View contentView = getContentView();
        View headerView = getTopView();
        if (headerView == null || parentView == null || contentView == null) {
            return 0;//没有获取到布局高度
        }
        // If parent is 1600, top 200, header 100 and content 1500, then maxDy = 1300 - 1500 =
        // -200. top -300 clamps to -200, and top 50 clamps to 0.
        final int maxDy = calculateMaxOffset(parentView,headerView)
                -contentView.getHeight();
        // When the content already sits above the limit and the drag moves down, top passes
        // through unclamped so the content can slide back into range.
        if(contentView.getTop()<maxDy && dy>0){//可以全部滑入
            return top;
        }
        return Math.min(Math.max(top, maxDy), 0);
    }

    @Override
    public boolean isOutsideDragRegion(float x, float y) {
        ItemView itemView = getItemView();
        //拖动的是文字选中的item
        GraphicItem currentItem = itemViewManager.getSelectedItem();
        return !(itemView == null
                || !GraphicItemUtils.isBorderedItem(currentItem)
                || !itemView.containsPoint(x, y)
                && !currentItem.containsPoint(x, y));
    }

    @Override
    public void setDragState(int state) {

    }

    @Override
    public int getDragRange() {
        View parentView = getBottomView();
        View contentView = getContentView();
        View headerView = getTopView();
        if (headerView == null || parentView == null || contentView == null) {
            return 0;//没有获取到布局高度
        }
        final int maxDy = calculateMaxOffset(parentView,headerView)
                -contentView.getHeight();
        // The range is half the overflow. A maxDy of -200 gives 100, and content that fits (maxDy
        // of 0 or more) gives 0.
        int scrollRangeY = Math.max(0 ,-maxDy);
        return scrollRangeY/2;
    }

    @Override
    public boolean isInDragRegion(float x, float y) {
        return GraphicItemUtils.hasItemAtPoint(context, x, y);
    }

    /**
     * Builds a band over the header in window coordinates, so x and y must be window coordinates.
     * Its width excludes the start and end margins, and it is shifted down by bottomMargin. For a
     * header at (0, 400), 1080 wide with 16 px margins, 100 high, and bottomMargin 10, the band is
     * x 0..1048 and y 410..510. The cast needs MarginLayoutParams.
     */
    @Override
    public boolean isInLockedRegion(float x, float y) {
        View view = getHeaderView();
        if(view==null){
            return false;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int lockWidth = view.getWidth()-layoutParams.getMarginStart()-layoutParams.getMarginEnd();
        int lockHeight = view.getHeight();
        return x>=location[0]&& x<=location[0]+lockWidth
                && y >= location[1]+layoutParams.bottomMargin
                && y<=location[1]+layoutParams.bottomMargin+lockHeight;
    }

    @Override
    public void setLockedItemEnabled(boolean enable) {

    }

    @Override
    public void onDragged(float y, boolean isUp) {


    }

    public abstract View getTopView();

    public abstract View getBottomView();

    public abstract View getHeaderView();

    public abstract View getContentView();

    public abstract ItemView getItemView();
}
