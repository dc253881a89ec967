/*
 * Locates the RecyclerView child that covers the center of the list and measures how far it sits
 * from that center. findSnappingView picks a vertical or horizontal OrientationHelper from the
 * scroll direction, and findCenterView scans children for the one spanning the center. Helpers are
 * cached until the layout manager changes.
 */
package app.timeline.cell;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

public class CellSnapHelper {
    private final String tag = "CellSnapHelper";
    private RecyclerView recyclerView;

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    public CellSnapHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private int distanceToCenter(View targetView, OrientationHelper helper) {
        // A view starting at 400 and 200 wide in a 1080-wide list has its center at 500 against
        // 540, giving -40; a negative result means the view's center lies before the list center.
        int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
        int containerCenter = helper.getTotalSpace() / 2;
        return childCenter - containerCenter;
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            View closestChild = null;
            int containerCenter;
            // With clip-to-padding, the center of the padded area is used: width 1080 with padding
            // 100 left and 0 right gives 100 + 980 / 2 = 590 instead of 540.
            if (layoutManager.getClipToPadding()) {
                containerCenter = helper.getStartPadding() + helper.getTotalSpaceMinusPadding() / 2;
            } else {
                containerCenter = helper.getTotalSpace() / 2;
            }

            // The first child spanning the center wins and both edges are inclusive, so a center
            // on a shared border picks whichever child comes first.
            for (int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                if (child.getLeft() <= containerCenter && child.getRight() >= containerCenter) {
                    closestChild = child;
                    break;
                }
            }

            if (closestChild == null) {
                Logger.error(tag, "Can not find the center view");
            }

            return closestChild;
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // A reference comparison with the stored layout manager detects a swapped manager and
        // rebuilds the helper for it.
        if (horizontalHelper == null || horizontalHelper.layoutManager != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.layoutManager != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return verticalHelper;
    }

    /**
     * Returns -1 when there is no layout manager, no adapter, a manager without scroll vectors, no
     * items, or no child at the center. Otherwise it returns that child's adapter position.
     */
    public int findSnapPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return -1;
        } else if (recyclerView.getAdapter() == null) {
            return -1;
        } else if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return -1;
        } else if (layoutManager.getItemCount() == 0) {
            return -1;
        }

        View snapView = findSnappingView(layoutManager);
        if (snapView == null) {
            return -1;
        } else {
            return layoutManager.getPosition(snapView);
        }
    }

    public int getPositionAt(float x, float y) {
        RecyclerView.ViewHolder holder = findViewHolderAt(x, y);
        return holder != null ? holder.getLayoutPosition() : -1;
    }

    public View findSnappingView(RecyclerView.LayoutManager layoutManager) {
        OrientationHelper helper;
        if (layoutManager.canScrollVertically()) {
            helper = getVerticalHelper(layoutManager);
        } else if (layoutManager.canScrollHorizontally()) {
            helper = getHorizontalHelper(layoutManager);
        } else {
            return null;
        }

        return findCenterView(layoutManager, helper);
    }

    public RecyclerView.ViewHolder findViewHolderAt(float x, float y) {
        // Coordinates are in the RecyclerView's own space, and null comes back when no child lies
        // under the point.
        View targetView = recyclerView.findChildViewUnder(x, y);
        RecyclerView.ViewHolder result = null;
        if (targetView != null) {
            result = recyclerView.getChildViewHolder(targetView);
        }

        return result;
    }

    /**
     * Integer.MIN_VALUE marks a missing layout manager or center view, since a real distance can
     * be negative.
     */
    public int calculateDistanceToCenter() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return Integer.MIN_VALUE;
        }

        View centerView = findSnappingView(layoutManager);
        if (centerView == null) {
            return Integer.MIN_VALUE;
        }

        OrientationHelper helper = getHorizontalHelper(layoutManager);
        return distanceToCenter(centerView, helper);
    }

    /**
     * Gives how far the center line sits past the start of the center view: start 400 in a
     * 1080-wide list yields 140. A 0 also comes back when the manager is not a LinearLayoutManager
     * or no view spans the center.
     */
    public int calculateScrollOffset() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        }

        View centerView = findSnappingView(layoutManager);
        if (centerView == null) {
            return 0;
        }

        OrientationHelper helper = getHorizontalHelper(layoutManager);
        int containerCenter = helper.getTotalSpace() / 2;

        int viewLeft = helper.getDecoratedStart(centerView);
        return containerCenter - viewLeft;
    }
}
