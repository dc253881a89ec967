/*
 * Finds which child of a RecyclerView sits at the layout's centre and reports its adapter position
 * or its pixel offset from that centre. Axis measurements come from ScrollHelper instances, one
 * per axis, cached and rebuilt whenever the RecyclerView's layout manager changes. When nothing is
 * found, position lookups return -1, getHorizontalScrollOffset returns Integer.MIN_VALUE and
 * getCenterScrollOffset returns 0.
 */
package app.timeline2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppLog;
import strings.StringDecoder;

public class CenterSnapHelper {
    private final String tag = StringDecoder.decode("", "");
    private RecyclerView recyclerView;
    private ScrollHelper horizontalHelper;
    private ScrollHelper verticalHelper;

    public CenterSnapHelper(RecyclerView scrollView) {
        this.recyclerView = scrollView;
    }

    /**
     * Positive when the child's centre lies past the middle of the total space: width 1000, start
     * 400 and size 300 give 550 - 500 = 50.
     */
    private int getOffsetFromCenter(View child, ScrollHelper helper) {
        int centerScreen = helper.getTotalSpace() / 2;
        int childCenter = helper.getDecoratedStart(child) + (helper.getDecoratedSize(child) / 2);
        return childCenter - centerScreen;
    }

    private View findCenterChild(RecyclerView.LayoutManager layoutManager, ScrollHelper helper) {
        int count = layoutManager.getChildCount();
        if (count == 0) {
            return null;
        }
        View closest = null;
        // The target is the middle of the padded area when clipping to padding, else the middle of
        // the whole space: width 1000 with padding 100 and 300 gives 100 + 300 = 400, otherwise
        // 500.
        int targetCenter = layoutManager.getClipToPadding() ? helper.getStartPadding() + (helper.getInnerSpace() / 2) : helper.getTotalSpace() / 2;
        for (int index = 0; index < count; index++) {
            View child = layoutManager.getChildAt(index);
            // Takes the first child whose left-to-right span holds the target, so where two
            // children share that edge the lower child index wins.
            if (child.getLeft() <= targetCenter && child.getRight() >= targetCenter) {
                closest = child;
                break;
            }
        }
        if (closest == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
        }
        return closest;
    }

    private ScrollHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Reused only while the layout manager is the same object; a swapped manager gets a fresh
        // helper.
        if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
            horizontalHelper = ScrollHelper.createHorizontal(layoutManager);
        }
        return horizontalHelper;
    }

    private ScrollHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
            verticalHelper = ScrollHelper.createVertical(layoutManager);
        }
        return verticalHelper;
    }

    public int getCenterPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || recyclerView.getAdapter() == null) {
            return -1;
        }
        // -1 also covers layout managers that are not ScrollVectorProviders, and empty lists.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) || layoutManager.getItemCount() == 0) {
            return -1;
        }
        View centerChild = findCenterView(layoutManager);
        if (centerChild == null) {
            return -1;
        }
        return layoutManager.getPosition(centerChild);
    }

    public int getPositionAt(float xCoord, float yCoord) {
        RecyclerView.ViewHolder holder = findViewHolderAt(xCoord, yCoord);
        if (holder != null) {
            return holder.getLayoutPosition();
        }
        return -1;
    }

    /**
     * Vertical scrolling is checked first; a manager that scrolls neither way yields null.
     */
    public View findCenterView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager.canScrollVertically()) {
            return findCenterChild(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterChild(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    public RecyclerView.ViewHolder findViewHolderAt(float xCoord, float yCoord) {
        View child = recyclerView.findChildViewUnder(xCoord, yCoord);
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    public int getHorizontalScrollOffset() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            // MIN_VALUE marks no result, since a real offset can be negative or zero.
            return Integer.MIN_VALUE;
        }
        View centerChild = findCenterView(layoutManager);
        if (centerChild == null) {
            return Integer.MIN_VALUE;
        }
        return getOffsetFromCenter(centerChild, getHorizontalHelper(layoutManager));
    }

    public int getCenterScrollOffset() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        }
        View centerChild = findCenterView(layoutManager);
        if (centerChild == null) {
            return 0;
        }
        ScrollHelper helper = getHorizontalHelper(layoutManager);
        // Distance from the middle of the width to the centre child's leading edge: width 1000
        // with the child starting at 400 gives 100; 0 is also the no-result value.
        return (helper.getTotalSpace() / 2) - helper.getDecoratedStart(centerChild);
    }
}
