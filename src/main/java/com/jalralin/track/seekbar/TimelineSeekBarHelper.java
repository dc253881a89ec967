/*
 * Drives a timeline RecyclerView whose adapter is a CellClipAdapter. It reports the timeline's
 * total duration, derived from clip pixel widths, and switches dimming, unlink and edit modes.
 * Each mode setter first caches the adapter through ensureAdapter, then pushes the flag into the
 * adapter, then notifies items bordering the visible range so they rebind with it. Dimming
 * additionally recolours the thumbnails of the currently attached children immediately.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.timeline.cell.CellClipAdapter;
import app.timeline.cell.CellClipInfo;
import app.timeline.OffsetDrawable;
import app.util.DimensionUtils;

import com.jalralin.track.TrackDimens;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

class TimelineSeekBarHelper {

    /**
     * Cached lazily by ensureAdapter. It stays null while the RecyclerView's adapter is not a
     * CellClipAdapter.
     */
    private CellClipAdapter adapter;
    private RecyclerView recyclerView;
    private OffsetDrawable pencilIcon;
    private OffsetDrawable soundIcon;
    private OffsetDrawable unlinkIcon;

    TimelineSeekBarHelper(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Each icon is loaded from resources and wrapped with a 2dp offset converted to pixels for
        // this context's density.
        this.soundIcon = new OffsetDrawable(ContextCompat.getDrawable(context, R.drawable.icon_timeline_sound),
                DimensionUtils.dp2px(context, 2.0f));
        this.unlinkIcon = new OffsetDrawable(ContextCompat.getDrawable(context, R.drawable.icon_unlinktimeline),
                DimensionUtils.dp2px(context, 2.0f));
        this.pencilIcon = new OffsetDrawable(ContextCompat.getDrawable(context, R.drawable.icon_timeline_pencil),
                DimensionUtils.dp2px(context, 2.0f));

    }

    /**
     * Copies the currently attached children in index order into a new list.
     */
    private List<View> getChildViews() {
        final List<View> views = new ArrayList<>();
        for (int childIndex = 0, childCount = recyclerView.getChildCount(); childIndex < childCount; childIndex++) {
            final View child = recyclerView.getChildAt(childIndex);
            views.add(child);
        }
        return views;
    }

    /**
     * Sums the pixel width of every clip, giving the full scrollable content length.
     */
    private int getTotalCellCount() {
        ensureAdapter();
        int totalCellCount = 0;
        for (CellClipInfo cellClipInfo : adapter.getCellClips()) {
            totalCellCount += cellClipInfo.widthPx;
        }
        return totalCellCount;
    }

    // Refreshes up to five items on each side of the visible range
    private void refreshVisibleRange() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        // Relies on adapter already being cached. Every caller runs ensureAdapter first.
        final int itemCount = adapter.getItemCount();
        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();
        final int rangeCount;
        if (first != 0) {
            // Before the visible range it refreshes min(first, 5) items ending at first - 1. For
            // first = 3 that is items 0..2, and for first = 10 it is items 5..9. When first is 0,
            // nothing is refreshed before the range, but rangeCount is set to 5.
            rangeCount = first - 5 >= 0 ? 5 : first;
            adapter.notifyItemRangeChanged(
                    Math.max(first - 5, 0),
                    rangeCount
            );
        } else {
            rangeCount = 5;
        }
        if (last != itemCount - 1) {
            // After the range it refreshes from last + 1. If fewer than 5 items remain, it
            // refreshes all of them; otherwise it refreshes rangeCount items. Example: itemCount
            // 20, first 3, last 12 gives start 13, count 7, so 3 items are refreshed.
            final int start = Math.min(last + 1, itemCount - 1);
            final int count = itemCount - start;
            adapter.notifyItemRangeChanged(
                    start,
                    count < 5 ? count : rangeCount
            );
        }
    }

    private void ensureAdapter() {
        if (adapter != null) {
            return;
        }
        if (recyclerView.getAdapter() instanceof CellClipAdapter) {
            adapter = (CellClipAdapter) recyclerView.getAdapter();
        }
    }

    long getTotalTimestampUs() {
        return CellItemHelper.offsetConvertTimestampUs(
                getTotalCellCount() - TrackDimens.getCenterX() - TrackDimens.getHalfScreenWidth());
    }


    void setDimmed(boolean dimmed) {
        ensureAdapter();
        final List<View> childViewList = getChildViews();
        // Stores the flag in the adapter so later binds apply it. The loop below handles the
        // children already on screen.
        adapter.setDimUnbound(dimmed);
        for (View childView : childViewList) {
            final ImageView imageView = childView.findViewById(R.id.thumbnail_view);
            if (imageView == null) {
                continue;
            }
            final int adapterPosition = recyclerView.getChildAdapterPosition(childView);
            final CellClipInfo info = adapter.getCellClipAt(adapterPosition);
            if (info != null && dimmed && !info.isUnbound()) {
                // Half-transparent black with DARKEN shades only clips that are not unbound. Every
                // other case, including a missing clip or dimming off, clears the filter.
                imageView.setColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.DARKEN);
            } else {
                imageView.setColorFilter(null);
            }
        }
        // Attached children were recoloured directly above, so only the neighbouring items need to
        // rebind.
        refreshVisibleRange();
    }

    void setUnlinkMode(boolean unlinkMode) {
        ensureAdapter();
        getChildViews();
        // Only items around the visible range are notified here. The attached children are not
        // rebound by this call.
        adapter.setVolumeVisible(unlinkMode);
        refreshVisibleRange();
    }

    void setEditMode(boolean editMode) {
        ensureAdapter();
        getChildViews();
        adapter.setSelectable(editMode);
        refreshVisibleRange();
    }

}
