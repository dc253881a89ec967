/*
 * Applies display modes to the seek bar's RecyclerView of cells through its ClipAdapter. Each
 * setter resolves the adapter, sets a flag on it, and asks it to rebind up to five items on each
 * side of the visible range. setDimmed also recolors the attached rows directly.
 * getTimelineDurationUs converts the total cell width, minus head and tail padding, back to time.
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

import app.timeline2.ClipAdapter;
import app.timeline2.ClipItem;
import app.track.view.OffsetDrawable;
import app.util.DensityUtils;

import com.jalralin.track.TrackSizes;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

class CellViewHelper {
    private RecyclerView recyclerView;
    private OffsetDrawable startHandle;
    private OffsetDrawable endHandle;
    private ClipAdapter adapter;
    private OffsetDrawable centerHandle;

    CellViewHelper(Context ctx, RecyclerView rv) {
        this.recyclerView = rv;
        this.startHandle = new OffsetDrawable(ContextCompat.getDrawable(ctx, R.drawable.a1h), DensityUtils.dpToPx(ctx, 2.0F));
        this.endHandle = new OffsetDrawable(ContextCompat.getDrawable(ctx, R.drawable.a1p), DensityUtils.dpToPx(ctx, 2.0F));
        this.centerHandle = new OffsetDrawable(ContextCompat.getDrawable(ctx, R.drawable.a1g), DensityUtils.dpToPx(ctx, 2.0F));
    }

    
    private List<View> getChildViews() {
        List<View> views = new ArrayList<>();
        int n = recyclerView.getChildCount();
        for (int i = 0; i < n;) {
            View view = recyclerView.getChildAt(i);
            views.add(view);
            ++i;
        }
        return views;
    }

    /**
     * Needs an adapter: if the RecyclerView's adapter is not a ClipAdapter, the field stays null.
     */
    private int countCells() {
        ensureAdapter();
        int total = 0;
        for (ClipItem cellInfo : adapter.getItems()) {
            total += cellInfo.width;
        }
        return total;
    }

    // Refreshes up to five items on each side of the visible range.
    private void refreshVisibleRange() {
        // Uses the adapter field without resolving it, so callers must run ensureAdapter first.
        // Example: a first visible item of 3 refreshes items 0 to 2. That reduced count of 3 also
        // caps the refresh after the last visible item, unless fewer than 5 items remain there.
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (lm == null) return;
        int itemCount = adapter.getItemCount();
        int firstVisible = lm.findFirstVisibleItemPosition();
        int lastVisible = lm.findLastVisibleItemPosition();
        int count = 5;
        if (firstVisible != 0) {
            int start = Math.max(firstVisible - 5, 0);
            if (firstVisible - 5 < 0) {
                count = firstVisible;
            }
            adapter.notifyItemRangeChanged(start, count);
        }
        if (lastVisible != itemCount - 1) {
            int start = Math.min(lastVisible + 1, itemCount - 1);
            int remaining = itemCount - start;
            adapter.notifyItemRangeChanged(start, remaining < 5 ? remaining : count);
        }
    }

    private void ensureAdapter() {
        if (adapter != null) return;
        if (recyclerView.getAdapter() instanceof ClipAdapter) {
            adapter = (ClipAdapter) recyclerView.getAdapter();
        }
    }

    /**
     * Total cell width minus the head cell (screen center) and tail cell (half screen width),
     * converted to microseconds at the current render size.
     */
    long getTimelineDurationUs() {
        return CellItemHelper.offsetConvertTimestampUs(
                countCells() - TrackSizes.getScreenCenterX() - TrackSizes.getHalfScreenWidth());
    }

    /**
     * Attached rows are updated here because the range refresh covers only their neighbours. With
     * dimming on, each non-placeholder thumbnail gets a half-transparent black DARKEN filter, and
     * placeholders or positions without an item are cleared.
     */
    void setDimmed(boolean enabled) {
        ensureAdapter();
        List<View> views = getChildViews();
        adapter.setDimUnselected(enabled);
        for (View view : views) {
            ImageView thumbView = view.findViewById(R.id.aem);
            if (thumbView == null) continue;
            int pos = recyclerView.getChildAdapterPosition(view);
            ClipItem item = adapter.getClipAt(pos);
            if (item != null && enabled && !item.isPlaceholder()) {
                thumbView.setColorFilter(
                        Color.argb(128, 0, 0, 0),
                        PorterDuff.Mode.DARKEN);
            } else {
                thumbView.setColorFilter(null);
            }
        }
        refreshVisibleRange();
    }

    void setSelectionEnabled(boolean enabled) {
        ensureAdapter();
        getChildViews();
        adapter.setInteractive(enabled);
        refreshVisibleRange();
    }

    void setHandlesVisible(boolean visible) {
        ensureAdapter();
        getChildViews();
        adapter.setScrolling(visible);
        refreshVisibleRange();
    }
}
