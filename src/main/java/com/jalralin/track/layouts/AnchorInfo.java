/*
 * Captures, for a touch point on the track panel, which track row and clip lie under it, where
 * they sit in outer RecyclerView coordinates, and how far the clip may be stretched. The
 * constructor clamps the point and looks up the row ViewHolder and its inner line list. It then
 * reads row, column and bounds from those views, or derives the row from the row height via
 * locateRow when either is missing. Finally it picks the clip from the adapter if none was found,
 * fills drawBounds and calls updateMetrics, which can be called again later to refresh the gaps
 * and spans.
 */
package com.jalralin.track.layouts;

import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline.TrackUtils;

import app.util.Logger;

import com.jalralin.graphics.entity.TimelineItem;

import com.jalralin.track.TrackDimens;

import slideshow.videomaker.music.photoslideshow.R;

class AnchorInfo {
    // 左间隔
    public float leftGap = 0;

    // 改动前的left
    public float startX = 0;

    // 改动前的right
    public float endX = 0;

    // 左拉伸范围
    public float leftSpan = 0;

    // 右间隔
    public float rightGap = 0;

    // 右拉伸范围
    public float rightSpan = 0;

    // 选中轨道项View
    public RectF itemBounds;

    // 轨道Item View
    public RectF childBounds;

    // 绘制范围（层叠轨道要另外处理）
    public RectF drawBounds;

    // 轨道所在行
    public int row = -1;
    // 轨道所在列
    public int column = -1;

    // recyclerView adapter position
    // 轨道列表中的位置（因为考虑到可能是单列布局所以表述为position而不是表述为行数）
    public int position = -1;

    // 选中轨道Item，从布局中找到
    public RecyclerView.ViewHolder anchorHolder;
    // 拖动的轨道Item Child，从布局中找到
    public RecyclerView.ViewHolder childHolder;

    // 属于更新，而不是新增resize to resize
    public boolean isReversed;

    // 选中Item依赖
    public RecyclerView lineList;
    // 选中Item依赖
    public TimelineItem item;

    /**
     * oldItem is stored as isReversed, which shifts drawBounds by the handle width and is passed
     * to the adapter's bound-time calculations.
     */
    AnchorInfo(RecyclerView recyclerView, PanelAdapter adapter, float rawX, float
            rawY, boolean oldItem) {
        float paddingV = TrackDimens.getPadding();
        // The point is clamped to the list width and kept paddingV inside the top and bottom
        // edges, so a drag past an edge still hits the nearest row.
        final float x = Math.max(0, Math.min(rawX, recyclerView.getWidth()));
        final float y = Math.max(paddingV, Math.min(rawY, recyclerView.getHeight() - paddingV));
        // 标记
        isReversed = oldItem;
        // 根据位置找到TrackAdapter中item的view
        anchorHolder = TrackUtils.findViewHolderAt(recyclerView, x, y);
        // 找到item内的轨道列表
        lineList = findLineList(anchorHolder);
        // Without a row view or its inner line list there is no clip view to hit-test, so the row
        // comes from arithmetic and childHolder and childBounds stay null.
        if (anchorHolder == null || lineList == null) {
            locateRow(recyclerView, adapter, x, y);
        } else {
            // 找到lineList内(x, y)位置的子项
            childHolder =
                    TrackUtils.findViewHolderAt(lineList, x - anchorHolder.itemView.getLeft(),
                            y - anchorHolder.itemView.getTop());
            // 是否允许逆序计算
            row = computeColumn(recyclerView);
            // The inner hit test above used anchor-relative coordinates because the line list sits
            // inside the row item; the clip's layout position becomes the column, or -1 when no
            // clip is under the point.
            column = childHolder != null ? childHolder.getLayoutPosition() : -1;
            position = anchorHolder.getLayoutPosition();
            // 计算anchor中item的视图范围，相对于父级
            itemBounds = toRectF(anchorHolder.itemView);
            /**
             * 轨道Item View
             * 计算childView范围
             * 从RecyclerView的顶部开始计算，在recyclerView的范围内
             */
            if (childHolder != null) {
                // The returned rectangle is relative to the row; adding the row's top below
                // converts it to coordinates of the outer RecyclerView.
                childBounds = TrackUtils.calculateLineItemRect(adapter, lineList, childHolder,
                        row, column);

            }
            if (childBounds != null && itemBounds != null)
                childBounds.offset(0, itemBounds.top);
        }
        /**
         * 绘制
         */
        drawBounds = new RectF();
        // locateRow may already have found the clip by time; otherwise it is looked up by row and
        // column, which can still yield null.
        if (item == null) {
            item = adapter.getClipByPos(row, column);
        }
        updateDrawBounds(adapter);
        // false means both gaps are measured against the neighbouring clips.
        updateMetrics(adapter, false);
    }

    /**
     * 更新选中的Item相对父布局的绘制大小
     */
    private void updateDrawBounds(PanelAdapter adapter) {
        // For an existing item the drawn box is pushed down by the handle width.
        float adjustOffset = isReversed ? adapter.getHandleWidth() : 0;
        if (childBounds != null) {
            drawBounds.set(childBounds);
        } else {
            if (itemBounds == null) {
                return;
            }
            drawBounds.set(itemBounds);
            // inset shrinks top and bottom each by half the slider offset, so the row box loses
            // the full offset in height; e.g. offset 20 turns 0..100 into 10..90.
            drawBounds.inset(0, adapter.getSliderOffset() / 2f);
        }
        drawBounds.offset(0, adjustOffset);
    }

    /**
     * ignoreToEarly passes null instead of the clip to the left, so the start bound is computed
     * without that neighbour; the returned time is converted to an x offset.
     */
    private float measureLeftGap(PanelAdapter adapter, boolean ignoreToEarly) {
        long bound =
                adapter.calculateStartBoundTime(
                        ignoreToEarly ? null : adapter.getClipByPos(row, column - 1),
                        item,
                        isReversed
                );
        return adapter.timeToOffset(bound);
    }

    /**
     * Mirrors measureLeftGap using the clip at column + 1; alwaysUpdate drops that neighbour the
     * same way.
     */
    private float measureRightGap(PanelAdapter adapter, boolean alwaysUpdate) {
        long bound =
                adapter.calculateEndBoundTime(
                        alwaysUpdate ? null : adapter.getClipByPos(row, column + 1),
                        item,
                        isReversed
                );
        return adapter.timeToOffset(bound);
    }

    /**
     * 找到所在行
     */
    private void locateRow(RecyclerView recyclerView, PanelAdapter adapter, float x, float y) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        float trackHeightWithOffset = adapter.getContentEndOffset();
        // With a reversed layout rows are counted from the bottom, so y is measured from the
        // bottom edge.
        float reverseY = reverseY(recyclerView.getHeight(), y, isReverseLayout(manager));
        float targetRow = y / trackHeightWithOffset;
        // Example: height 600, row height 100, y 130, reversed: reverseY 470 gives row 4, and
        // itemBounds spans 100 to 200, which contains y.
        row = (int) (reverseY / trackHeightWithOffset);
        itemBounds = new RectF(0, recyclerView.getHeight() - (row + 1) * trackHeightWithOffset,
                recyclerView.getWidth(),
                recyclerView.getHeight() - row * trackHeightWithOffset);
        // column stays -1 when no clip is found at x in this row.
        item = adapter.findClipAtTime(row, x);
        if (item != null) {
            column = item.getColumn();
        }
        Logger.error("AnchorInfo",
                "mTrackItemViewBounds=" + itemBounds + ", y=" + y + ", trackHeightWithOffset="
                        + trackHeightWithOffset + ", " +
                        "mRow=" + row + ", reverseY=" + reverseY + ", targetRow=" + targetRow);
    }

    private RecyclerView findLineList(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return null;
        }
        return holder.itemView.findViewById(R.id.recycler_line_list);
    }

    private RectF toRectF(View view) {
        if (view != null) {
            return new RectF(view.getLeft(), view.getTop(), view.getRight(),
                    view.getBottom());
        }
        return null;
    }

    private boolean isReverseLayout(RecyclerView.LayoutManager manager) {
        // FixedGridLayoutManager is always treated as laid out in reverse.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).getReverseLayout();
        } else if (manager instanceof FixedGridLayoutManager) {
            return true;
        }
        return false;
    }

    private boolean isAdapterReversed(RecyclerView recyclerView) {
        return false;
    }

    private float reverseY(float recyclerViewHeight, float y, boolean reverseLayout) {
        return reverseLayout ? recyclerViewHeight - y : y;
    }

    /**
     * The result is assigned to row. Since isAdapterReversed returns false, it is the anchor's
     * layout position; the other branch would count from the last adapter item.
     */
    private int computeColumn(RecyclerView recyclerView) {
        if (isAdapterReversed(recyclerView)) {  // 逆序
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            return adapter != null ? (adapter.getItemCount() - 1 - anchorHolder.getLayoutPosition())
                    : -1;
        }
        return anchorHolder.getLayoutPosition();
    }


    void updateMetrics(PanelAdapter adapter, boolean toEarly) {
        if (item == null) {
            return;
        }
        // Both gaps use the same toEarly flag.
        leftGap = measureLeftGap(adapter, toEarly);
        rightGap = measureRightGap(adapter, toEarly);
        startX = adapter.timeToOffset(item.getSourceStart());
        endX = adapter.timeToOffset(item.getSourceEnd());
        // leftSpan is how far the start may move left and rightSpan how far the end may move
        // right; e.g. leftGap 40 and startX 100 give leftSpan 60.
        leftSpan = startX - leftGap;
        rightSpan = rightGap - endX;
    }

    /**
     * Removes every scroll listener registered on the inner line list.
     */
    void clearListeners() {
        if (lineList != null) {
            lineList.clearOnScrollListeners();
        }
    }

    @Override
    public String toString() {
        return "row=" + row + ", column=" + column
                + ", position=" + position;
    }

    /**
     * Only the view path can pass, since locateRow never sets childHolder or childBounds.
     */
    boolean isValid() {
        return item != null && row != -1 && column != -1 && childHolder != null
                && childBounds != null;
    }

    /**
     * True only when the row view, its line list and its bounds were found.
     */
    boolean isLayoutReady() {
        return anchorHolder != null && lineList != null && itemBounds != null;
    }
}
