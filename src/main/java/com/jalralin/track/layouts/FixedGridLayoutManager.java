package com.jalralin.track.layouts;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;

import strings.StringDecoder;

public class FixedGridLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Adapter position of the top-left visible item.
     */
    private int anchorPosition;

    /**
     * Number of columns.
     */
    private int spanCount = 1;

    /**
     * Number of columns displayed on the screen.
     */
    private int visibleColumns;
    /**
     * Number of rows displayed on the screen.
     */
    private int visibleRows;

    /**
     * Width of each item view.
     */
    private int itemWidth;
    /**
     * Height of each item view.
     */
    private int itemHeight;

    /**
     * Removed items data
     */
    private int removedStartPosition, removedCount;

    private void fillLayout(int direction, int updatedSpace, int updatedCoordinateSpace,
                                  RecyclerView.Recycler recycler, RecyclerView.State state,
                                  SparseIntArray removedPositions) {
        if (anchorPosition < 0) {
            anchorPosition = 0;
        }

        if (anchorPosition >= getItemCount()) {
            anchorPosition = getItemCount() - 1;
        }

        // initial layout
        int left = updatedSpace;
        int top = updatedCoordinateSpace;

        SparseArray<View> viewCache = new SparseArray<>(getChildCount());

        if (getChildCount() != 0) {
            View refView = getChildAt(0);
            left = getDecoratedLeft(refView);
            top = getDecoratedTop(refView);

            switch (direction){
                case 0: // left
                    left -= itemWidth;
                    break;
                case 1: // right
                    left += itemWidth;
                    break;
                case 2: // top
                    top -= itemHeight;
                    break;
                case 3: // down
                    top += itemHeight;
                    break;
            }

            // Cache all views by their existing position, before updating counts
            for (int i = 0; i < getChildCount(); i++) {
                int position = getItemPosition(i);
                View child = getChildAt(i);
                viewCache.put(position, child);
            }

            // Temporarily detach all views.
            // Views we still need will be added back at the proper index.
            for (int i = 0; i < viewCache.size(); i++) {
                detachView(viewCache.valueAt(i));
            }
        }

        switch (direction){
            case 0: // left
                anchorPosition --;
                break;
            case 1: // right
                anchorPosition ++;
                break;
            case 2: // top
                anchorPosition -= getEffectiveSpanCount();
                break;
            case 3: // down
                anchorPosition += getEffectiveSpanCount();
                break;
        }

        // Left edge every row starts from
        int rowStart = left;
        int viewLeft;
        for (int i = 0; i < getVisibleItemCount(); i++) {
            int nextPosition = getItemPosition(i);
            // Need to offset the next laid-out view by the number of deletions so far
            int offsetPosition = nextPosition;
            int offsetCount = 0;

            if (state.isPreLayout()) {
                // Counting down from size less removed views, to current position,
                // having checked for matching removal markers
                for (int offset = 0; offset < removedPositions.size(); offset++) {
                    int removedPosition = removedPositions.keyAt(offset);
                    int markerType = removedPositions.valueAt(offset);
                    if (markerType == 1) {
                        if (removedPosition < nextPosition) {
                            offsetPosition--;
                            offsetCount++;
                        }
                    }
                }
            }

            if ((offsetPosition >= 0) && (offsetPosition < state.getItemCount())) {
                // If possible, we want to recycle the View, and we want to recycle the one pre-layout if possible
                View view = viewCache.get(offsetPosition);
                if (view == null) {
                    view = recycler.getViewForPosition(offsetPosition);
                    addView(view);

                    if (!state.isPreLayout()) {
                        // The pre-layout no longer tracks views by row & column since we
                        // need to track them by position, so no need to update params
                        GridLayoutParams lp = (GridLayoutParams) view.getLayoutParams();
                        lp.columnIndex = getColumnIndex(offsetPosition);
                        lp.rowIndex = getRowIndex(offsetPosition);
                    }

                    measureChildWithMargins(view, 0, 0);
                    viewLeft = left;
                    int viewTop = top;
                    layoutDecorated(view, viewLeft, viewTop, viewLeft + itemWidth, viewTop + itemHeight);
                } else {
                    // Re-attach the cached view at its new index
                    attachView(view);
                    viewCache.remove(offsetPosition);
                }

                if (i % visibleColumns == (visibleColumns - 1)) {
                    left = rowStart;
                    top += itemHeight;

                    if (state.isPreLayout()) {
                        addAppearingViews(recycler, view, offsetPosition, removedPositions.size(), offsetCount);
                    }
                } else {
                    left += itemWidth;
                }
            }
        }

        // Cached views represent views which are no longer visible in the current layout state
        // If pre-layout, these represent Views culled for removal animations
        // If post-layout, these are Views that are now out of bounds
        // .. Either way, recycle
        for (int i = 0; i < viewCache.size(); i++) {
            View removingView = viewCache.valueAt(i);
            recycler.recycleView(removingView);
        }
    }

    private void recycleAndFill(int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        fillLayout(direction, 0, 0, recycler, state, null);
    }

    private int getAnchorColumn() {
        return anchorPosition % getEffectiveSpanCount();
    }

    private int getAnchorRow() {
        return anchorPosition / getEffectiveSpanCount();
    }

    private int getRowIndex(int position) {
        return position % spanCount;
    }

    private int getColumnIndex(int position) {
        return position / spanCount;
    }

    /**
     * @return RecyclerView's width minus it's paddings
     */
    private int getContentWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int getEndColumn() {
        return getAnchorColumn() + visibleColumns;
    }

    private int getEndRow() {
        return getAnchorRow() + visibleRows;
    }

    private int getEffectiveSpanCount() {
        return getItemCount() < spanCount ? getItemCount() : spanCount;
    }

    private int getTotalColumns() {
        if (getItemCount() == 0 || spanCount == 0) {
            return 0;
        }
        int maxRow = getItemCount() / spanCount;
        if (getItemCount() % spanCount != 0) {
            maxRow++;
        }
        return maxRow;
    }

    /**
     * @return RecyclerView's height minus it's paddings
     */
    private int getContentHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    /**
     * @return Number of items visible to the user
     */
    private int getVisibleItemCount() {
        return visibleColumns * visibleRows;
    }

    /**
     * Obtain all views that were added/removed from the {@code dataSetChanged} and lay them out in the
     * appropriate locations.
     *
     * @param recycler               Recycler to use for fetching potentially cached views for a position
     * @param rootView               View to be used as root position for adding views
     * @param rootPosition           Layout position of the rootView
     * @param addViewCount           Count of the number of views to add to the layout
     * @param addOffset              The offset for indexing views if there are views removed before rootPosition
     */
    private void addAppearingViews(RecyclerView.Recycler recycler, View rootView, int rootPosition,
                                         int addViewCount, int addOffset) {
        if (addViewCount < 1) {
            return;
        }
        // Add appearing views, which are positioned based on the offset of the rootPosition
        for (int i = 1; i <= addViewCount; i++) {
            int appearingPosition = rootPosition + i;
            if (appearingPosition < 0 || appearingPosition >= getItemCount()) {
                continue;
            }
            View disappearingChild = recycler.getViewForPosition(appearingPosition);
            addView(disappearingChild);
            int newRow, newColumn;
            newRow = getRowIndex(appearingPosition + addOffset) - getRowIndex(rootPosition + addOffset);
            newColumn = getColumnIndex(appearingPosition + addOffset) - getColumnIndex(rootPosition + addOffset);
            layoutViewAt(disappearingChild, newColumn, newRow, rootView);
        }
    }

    /**
     * Lay out a child of this {@link RecyclerView} which still exists in the Adapter, but has
     * been culled as part of pre-layout. These Views specifically still have valid ViewHolders,
     * so we should treat them as such, but position them in post-layout logic so animations
     * can return them to their final resting place.
     * <p>
     * Specifically, find the row & column delta between the current View (by position),
     * and the layout coordinates saved as part of the LayoutParams
     * Then, layout the View relative to its own current position
     *
     * @param child    View which exists in the RecyclerView as part of pre-layout
     */
    private void layoutRemovedView(View child) {
        // Add the view in
        addDisappearingView(child);
        GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

        int newRow, newColumn;
        newColumn = getColumnIndex(lp.getViewAdapterPosition()) - lp.columnIndex;
        newRow = getRowIndex(lp.getViewAdapterPosition()) - lp.rowIndex;
        layoutViewAt(child, newColumn, newRow, child);
    }

    /**
     * Layout the view at a target relative to the rootView
     *
     * @param view     View to layout, and was probably just added to RecyclerView
     * @param column   Offset from rootView in item heights
     * @param row      Offset from rootView in item widths
     * @param rootView Reference View
     */
    private void layoutViewAt(View view, int column, int row, View rootView) {
        int offsetTop = getDecoratedTop(rootView) + (column * itemHeight);
        int offsetLeft = getDecoratedLeft(rootView) + (row * itemWidth);
        measureChildWithMargins(view, 0, 0);
        layoutDecorated(view, offsetLeft, offsetTop, offsetLeft + itemWidth, offsetTop + itemHeight);
    }

    /**
     * Transform an index from a child view to a layout index
     *
     * @param index The index within {@link RecyclerView}'s children
     * @return Position within Adapter of the View at {@code index}
     */
    private int getItemPosition(int index) {
        int row = index / visibleColumns;
        int column = index % visibleColumns;
        return anchorPosition + (row * getEffectiveSpanCount()) + column;
    }

    private int getColumnOfPosition(int position) {
        return getItemPosition(position)/ getEffectiveSpanCount();
    }

    /**
     * Take the current offset state and update how this affects visible span calculations
     */
    private void updateVisibleSpan() {
        // Calculate columns
        visibleColumns = getContentWidth() / itemWidth + 1;
        if (getContentWidth() % itemWidth > 0) {
            visibleColumns++;
        }

        if (visibleColumns > getEffectiveSpanCount()) {
            // Don't beyond what we have
            visibleColumns = getEffectiveSpanCount();
        }

        // Calculate rows
        visibleRows = getContentHeight() / itemHeight + 1;
        if (getContentHeight() % itemHeight > 0) {
            visibleRows++;
        }

        if (visibleRows > getTotalColumns()) {
            // Don't beyond what we have
            visibleRows = getTotalColumns();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridLayoutParams;
    }

    @Override
    public View findViewByPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            int childPosition = getItemPosition(i);
            if (childPosition == position) return getChildAt(i);
        }

        return null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridLayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridLayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new GridLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else {
            return new GridLayoutParams(lp);
        }
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        // Completely scrap the existing layout
        removeAllViews();
    }

    @Override
    public void onItemsRemoved(RecyclerView recyclerView, int positionStart, int itemCount) {
        removedStartPosition = positionStart;
        removedCount = itemCount;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            // Clear everything
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            //Nothing to do during prelayout when empty
            return;
        }

        if (!state.isPreLayout()) {
            removedCount = 0;
            removedStartPosition = 0;
        }

        // initialize cell geometry
        if (getChildCount() == 0) {
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);

            // Measure the first item to get the cell size
            itemWidth = getDecoratedMeasuredWidth(scrap);
            itemHeight = getDecoratedMeasuredHeight(scrap);

            detachAndScrapView(scrap, recycler);
        }

        updateVisibleSpan();

        // Pre-layout pass for removed views
        SparseIntArray removedViews = null;
        if (state.isPreLayout()) {
            removedViews = new SparseIntArray(getChildCount());
            //Track views being removed by their pre-layout position, since these will be lost post-layout
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                GridLayoutParams lp = (GridLayoutParams) view.getLayoutParams();
                if (lp.isItemRemoved()) {
                    //This view is actually still valid from the adapter's standpoint
                    //Still layout it, but don't recycle it until post-layout pass
                    removedViews.put(lp.getViewLayoutPosition(), 0);
                }
            }

            if (removedViews.size() == 0 && removedCount > 0) {
                for (int i = removedStartPosition; i < removedStartPosition + removedCount; i++) {
                    removedViews.put(i, 1);
                }
            }
        }

        int space = 0;
        int top = 0;
        if (getChildCount() == 0) { // First or empty layout
            //Reset the visible and scroll positions
            anchorPosition = 0;
            space = getPaddingLeft();
            top = getPaddingTop();
        } else {
            // Keep the current offset of the first child
            View topChild = getChildAt(0);
            space = getDecoratedLeft(topChild);
            top = getDecoratedTop(topChild);

            if (!state.isPreLayout() && getContentHeight() > getTotalColumns() * itemHeight) {
                // No more scrolling!
                anchorPosition %= getEffectiveSpanCount();
                top = getPaddingTop();
                if (anchorPosition + visibleColumns > state.getItemCount()) {
                    anchorPosition = Math.max(state.getItemCount() - visibleColumns, 0);
                    space = getPaddingLeft();
                }
            }

            // Probable last columns
            int maxPossibleRow = getTotalColumns() - (visibleRows - 1);
            int maxPossibleColumn = getEffectiveSpanCount() - (visibleColumns - 1);

            // If we are at the end of the rows, adjust the scroll position
            boolean exceedFirstColumnBound = getAnchorRow() > maxPossibleRow;
            boolean exceedFirstRowBound = getAnchorColumn() > maxPossibleColumn;
            if (exceedFirstColumnBound || exceedFirstRowBound) {
                int newColumn = exceedFirstRowBound ? maxPossibleColumn : getAnchorColumn();
                int newRow = exceedFirstColumnBound ? maxPossibleRow : getAnchorRow();
                anchorPosition = newColumn + (newRow * getEffectiveSpanCount());

                // Reset the visible and scroll positions
                space = getContentWidth() - (itemWidth * visibleColumns);
                top = getContentHeight() - (itemHeight * visibleRows);

                // At the first row or column, don't offset beyond the padding
                if (getAnchorRow() == 0) {
                    top = Math.min(top, getPaddingTop());
                }
                if (getAnchorColumn() == 0) {
                    space = Math.min(space, getPaddingLeft());
                }
            }
        }

        detachAndScrapAttachedViews(recycler);
        fillLayout(-1, space, top, recycler, state, removedViews);

        // Lay out views left in scrap that were not removed as disappearing views
        if (!state.isPreLayout() && !recycler.getScrapList().isEmpty()) {
            List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
            final HashSet<View> disappearingViews = new HashSet<>(scrapList.size());

            for (RecyclerView.ViewHolder holder : scrapList) {
                final View child = holder.itemView;
                final RecyclerView.LayoutParams lp = (GridLayoutParams) child.getLayoutParams();
                if (!lp.isItemRemoved()) {
                    disappearingViews.add(child);
                }
            }

            for (View child : disappearingViews) {
                layoutRemovedView(child);
            }
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        View leftView = getChildAt(0);
        View rightView = getChildAt(visibleColumns - 1);

        int viewSpan = getDecoratedRight(rightView) - getDecoratedLeft(leftView);
        if (viewSpan < getContentWidth()) {
            //We cannot scroll if we have extra space
            return 0;
        }

        int delta;
        boolean isFirst = getAnchorColumn() == 0;
        boolean isLast = getEndColumn() >= getEffectiveSpanCount();

        if (dx > 0) { // right
            // How much space do we have left between the last view and the edge of their parent
            int rightOffset = getContentWidth() - getDecoratedRight(rightView) + getPaddingRight();

            // If the last item is at the edge of the parent, and there are no more columns to attach,
            // make sure we aren't scrolling more than we need
            if (isLast) {
                delta = Math.max(-dx, rightOffset);
            } else {
                // No limits, scroll as required
                delta = -dx;
            }
        } else { // left
            // Check if scrolling left will exceed the scroll paddingLeft limit
            int leftOffset = -getDecoratedLeft(leftView) + getPaddingLeft();

            if (isFirst) {
                // We're at the left side, use calculated offset to ensure we don't overshoot
                delta = Math.min(-dx, leftOffset);
            } else {
                delta = -dx;
            }
        }

        offsetChildrenHorizontal(delta);
        // fill empty
        if (dx > 0) {
            if (getDecoratedRight(leftView) < 0 && !isLast) {
                recycleAndFill(1, recycler, state);
            } else if (!isLast) {
                recycleAndFill(-1, recycler, state);
            }
        } else {
            if (getDecoratedLeft(leftView) > 0 && !isFirst) {
                recycleAndFill(0, recycler, state);
            } else if (!isFirst) {
                recycleAndFill(-1, recycler, state);
            }
        }
        return -delta;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= getItemCount()) {
            Log.e(TAG, StringDecoder.decode("", "") + position + StringDecoder.decode("", "") + getItemCount());
            return;
        }
        //Set requested position as top-left, then scrap layout
        anchorPosition = position;

        removeAllViews();

        //Tell the system to do a layout pass over the new scroll position
        requestLayout();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        // references left and right view
        View leftView = getChildAt(0);
        View rightView = getChildAt(getChildCount() - 1);
        // Content span
        int viewSpan = getDecoratedBottom(rightView) - getDecoratedTop(leftView);
        if (viewSpan < getContentHeight()) {
            //We cannot scroll if we have extra space
            return 0;
        }

        // total row
        int totalRow = getTotalColumns();
        int delta;
        boolean isFirst = getAnchorRow() == 0;
        boolean isLast = getEndRow() >= totalRow;
        int direction = -1; // not available

        // top
        if (dy > 0) {
            // How far from the bottom edge of the layout is the last view
            int rightOffset = 0;
            int leftEdge;

            //if the child is not in the last row, add a slop gap
            if (getColumnOfPosition(getChildCount() - 1) < totalRow - 1) {
                leftEdge = getDecoratedBottom(rightView) + itemHeight;
            } else {
                leftEdge = getDecoratedBottom(rightView);
            }
            rightOffset = getContentHeight() - leftEdge + getPaddingBottom();

            // If the last item is at the edge of the parent, and there are no more rows to attach,
            // make sure we aren't scrolling more than we need
            if (isLast) {
                delta = Math.max(-dy, rightOffset);
            } else {
                // No limits, scroll as required
                delta = -dy;
            }
            direction = 3;
        } else { // down
            // Check if scrolling up will exceed the scroll paddingTop limit
            int leftOffset = -getDecoratedTop(leftView) + getPaddingTop();

            if (isFirst) {
                // We're at the top, use calculated offset to ensure we don't overshoot
                delta = Math.min(-dy, leftOffset);
            } else {
                delta = -dy;
            }
            direction = 2;
        }

        // Offset each children
        offsetChildrenVertical(delta);

        if (dy > 0) {
            if (getDecoratedBottom(leftView) < 0 && !isLast) {
                recycleAndFill(direction, recycler, state);
            } else if (!isLast) {
                recycleAndFill(-1, recycler, state);
            }
        } else {
            if (getDecoratedTop(leftView) > 0 && !isFirst) {
                recycleAndFill(direction, recycler, state);
            } else if (!isFirst) {
                recycleAndFill(-1, recycler, state);
            }
        }
        return -delta;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                              int position) {
        if (position >= getItemCount()) {
            Log.e(TAG, StringDecoder.decode("", "") + position + StringDecoder.decode("", "") + getItemCount());
            return;
        }

        RecyclerView.SmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        int columnDelta = getColumnIndex(targetPosition) - getColumnIndex(anchorPosition);
                        int rowDelta = getRowIndex(targetPosition) - getRowIndex(anchorPosition);
                        return new PointF(rowDelta * itemWidth, columnDelta * itemHeight);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    /**
     * LayoutParams containing information about position, eventually convenience methods to aid with
     * scrolling.
     * We store the column and row index as part of the LayoutParams as this is the only reliable
     * method of identifying which View is which during pre-layout, pre-scroll/dataSetChanged
     */
    public static class GridLayoutParams extends RecyclerView.LayoutParams {
        /**
         * Base column index for this view
         */
        public int columnIndex;

        /**
         * Base row index for this view
         */
        public int rowIndex;

        /**
         * Standard constructors to maintain compatibility with LayoutParams
         */
        public GridLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GridLayoutParams(int width, int height) {
            super(width, height);
        }

        public GridLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public GridLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
