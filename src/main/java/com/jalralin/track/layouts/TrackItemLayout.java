/*
 * Resolves what a touch on an outer RecyclerView hits in a track timeline: the row holder, a
 * nested list inside it, the child holder, their indices and rects, and the clip item. The
 * constructor clamps the touch point and tries the view-based lookup first. If there is no row
 * holder or no nested list, layoutAtPosition works out the row from the touch height instead.
 * Afterwards the item is fetched from the delegate if it is still unset, then drawRect and the
 * pixel offsets are computed. updateOffsets can be called again later, and isValidItem and
 * isViewAttached report which lookup succeeded.
 */
package com.jalralin.track.layouts;

import android.graphics.RectF;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.track.TrackSizes;

import app.util.AppLog;

import app.track.view.TrackLayoutUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

class TrackItemLayout {

    private static final String LOG_TAG = StringDecoder.decode("", "");
    /**
     * This holds the nested list found inside the row, not the outer list passed to the
     * constructor.
     */
    public RecyclerView recyclerView;
    public RecyclerView.ViewHolder itemHolder;
    public RecyclerView.ViewHolder childHolder;
    public boolean hasMargin;
    /**
     * A value of -1 means unresolved. index is the row, gridIndex is the position inside the
     * nested list, and position is the row holder's layout position.
     */
    public int index = -1;
    public int gridIndex = -1;
    public int position = -1;

    public RectF itemRect;
    public RectF childRect;
    public RectF drawRect;

    public ClipItem item;
    /**
     * prev/next are the pixel limits set by the gaps to the neighbouring items, and the deltas are
     * the room between the item's edges and those limits.
     */
    public float prevOffset = 0;
    public float nextOffset = 0;
    public float startOffset = 0;
    public float endOffset = 0;
    public float leftDelta = 0;
    public float rightDelta = 0;

    TrackItemLayout(RecyclerView recyclerView, TimelineDelegate delegate, float touchedX, float touchedY, boolean hasMargin) {
        float tolerance = TrackSizes.getSmallGap();
        // Clamping maps a touch outside the list onto its edge. Example: height 300, gap 4, y -10
        // becomes 4, so an edge touch still lands in a row.
        touchedX = Math.max(0, Math.min(touchedX, recyclerView.getWidth()));
        touchedY = Math.max(tolerance, Math.min(touchedY, recyclerView.getHeight() - tolerance));
        this.hasMargin = hasMargin;

        itemHolder = TrackLayoutUtils.findHolderAt(recyclerView, touchedX, touchedY);
        this.recyclerView = findNestedRecyclerView(itemHolder);

        if (itemHolder == null || this.recyclerView == null) {
            layoutAtPosition(recyclerView, delegate, touchedX, touchedY);
        } else {
            // The touch is translated into the row holder's local coordinates before searching the
            // nested list.
            childHolder = TrackLayoutUtils.findHolderAt(this.recyclerView, touchedX - itemHolder.itemView.getLeft(), touchedY - itemHolder.itemView.getTop());
            index = resolveAdapterIndex(recyclerView);
            gridIndex = childHolder != null ? childHolder.getLayoutPosition() : -1;
            position = itemHolder.getLayoutPosition();

            itemRect = toRectF(itemHolder.itemView);

            if (childHolder != null) {
                childRect = TrackLayoutUtils.getItemBoundsFor(delegate, this.recyclerView, childHolder, index, gridIndex);
            }

            if (childRect != null && itemRect != null) {
                // childRect is shifted down by the row's top so it shares a frame with itemRect.
                childRect.offset(0, itemRect.top);
            }
        }
        drawRect = new RectF();
        // The fallback path may already have set item; if the lookup by index pair also returns
        // null, updateOffsets leaves every offset unchanged.
        if (item == null) {
            item = delegate.getItem(index, gridIndex);
        }
        // updateRect needs the rects, and updateOffsets needs the item, so both run only after
        // those are resolved.
        updateRect(delegate);
        updateOffsets(delegate, false);
    }

    @Nullable
    private RecyclerView findNestedRecyclerView(RecyclerView.ViewHolder holder) {
        return holder != null ? (RecyclerView) holder.itemView.findViewById(R.id.a5z) : null;
    }

    @Nullable
    private RectF toRectF(@Nullable View view) {
        return view != null ? new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()) : null;
    }

    /**
     * A FixedGridLayoutManager is always treated as reversed, a LinearLayoutManager reports its
     * own setting, and any other manager counts as not reversed.
     */
    private boolean isReverseLayout(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).getReverseLayout();
        } else if (layoutManager instanceof FixedGridLayoutManager) {
            return true;
        }
        return false;
    }

    private boolean isReverseAdapter(RecyclerView recyclerView) {
        // This returns false, so resolveAdapterIndex yields the holder's layout position.
        return false;
    }

    private float resolveOffset(float totalLen, float offset, boolean reversed) {
        // Example: totalLen 300, offset 50 and reversed gives 250, measured from the opposite
        // edge.
        return reversed ? totalLen - offset : offset;
    }

    private int resolveAdapterIndex(RecyclerView recyclerView) {
        return isReverseAdapter(recyclerView) ?
            (recyclerView.getAdapter() != null ? recyclerView.getAdapter().getItemCount() - 1 - itemHolder.getLayoutPosition() : -1)
            : itemHolder.getLayoutPosition();
    }

    // No item view under the touch point: derive the row from the touch height instead.
    private void layoutAtPosition(RecyclerView recyclerView, TimelineDelegate delegate, float touchedX, float touchedY) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        final float rowHeight = delegate.getRowHeight();
        float offset = resolveOffset(recyclerView.getHeight(), touchedY, isReverseLayout(layoutManager));
        // Example: height 300, row height 100, reversed, y 50: the offset is 250, so index is 2
        // and itemRect spans 0 to 100, counting rows up from the bottom.
        index = (int) (offset / rowHeight);
        itemRect = new RectF(0, recyclerView.getHeight() - (index + 1) * rowHeight, recyclerView.getWidth(), recyclerView.getHeight() - index * rowHeight);
        // On this path childHolder and childRect stay null, so isValidItem is false even when an
        // item is found.
        item = delegate.findItemAt(index, touchedX);

        if (item != null) {
            gridIndex = item.getTrackIndex();
        }
        // Logs the computed rect, touch y, row height, index, offset and raw row ratio at error
        // level.
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + itemRect + StringDecoder.decode("", "") + touchedY + StringDecoder.decode("", "") + rowHeight + StringDecoder.decode("", "") + index + StringDecoder.decode("", "") + offset + StringDecoder.decode("", "") + (touchedY / rowHeight));
    }

    /**
     * With force set, the neighbour lookups are skipped and null is passed in their place, so the
     * gaps are computed without any adjacent item.
     */
    void updateOffsets(TimelineDelegate delegate, boolean force) {
        if (item == null) {
            return;
        }
        prevOffset = computePrevOffset(delegate, force);
        nextOffset = computeNextOffset(delegate, force);
        startOffset = delegate.toPixelOffset(item.getTimelineStart());
        endOffset = delegate.toPixelOffset(item.getTimelineEnd());

        // Example: startOffset 120 and prevOffset 80 gives leftDelta 40 pixels of room on the
        // left.
        leftDelta = startOffset - prevOffset;
        rightDelta = nextOffset - endOffset;
    }

    private void updateRect(TimelineDelegate delegate) {
        final float gap = hasMargin ? delegate.getMargin() : 0;
        if (childRect != null) {
            drawRect.set(childRect);
        } else if (itemRect != null) {
            drawRect.set(itemRect);
            // Each side is inset by half the item height. Example: a 100 px row with item height
            // 40 gives a 60 px drawRect.
            drawRect.inset(0, delegate.getItemHeight() / 2.0f);
        } else return;

        drawRect.offset(0, gap);
    }

    private float computePrevOffset(TimelineDelegate delegate, boolean force) {
        // The neighbour is the item at gridIndex - 1 in the same row, and computeNextOffset uses
        // gridIndex + 1.
        return delegate.toPixelOffset(delegate.getPrevGap(!force ? delegate.getItem(index, gridIndex - 1) : null, item, hasMargin));
    }

    private float computeNextOffset(TimelineDelegate delegate, boolean force) {
        return delegate.toPixelOffset(delegate.getNextGap(!force ? delegate.getItem(index, gridIndex + 1) : null, item, hasMargin));
    }

    boolean isValidItem() {
        // True only when the view-based lookup found a child holder and its rect, with both
        // indices resolved.
        return item != null && index != -1 && gridIndex != -1 && childHolder != null && childRect != null;
    }

    boolean isViewAttached() {
        return itemHolder != null && recyclerView != null && itemRect != null;
    }

    void release() {
        if (recyclerView != null) {
            // This removes every scroll listener on the nested list, not just ones added by this
            // class.
            recyclerView.clearOnScrollListeners();
        }
    }

    @Override
    public String toString() {
        return StringDecoder.decode("", "") +
               index +
               StringDecoder.decode("", "") +
               gridIndex +
               StringDecoder.decode("", "") +
               position;
    }
}
