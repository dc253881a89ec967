/*
 * After every scroll of the timeline, reports the cell whose item view spans the track's center x.
 * It reads the adapter and layout manager once at construction, so they must already be a
 * CellClipAdapter and a LinearLayoutManager.
 */
package app.timeline.cell;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Consumer;
import app.timeline.ItemViewHolder;

import com.jalralin.track.TrackDimens;
import com.jalralin.track.seekbar.TimelineSeekBar;

public class CellScrollListener extends ItemViewHolder {
    private LinearLayoutManager layoutManager;
    private CellClipAdapter adapter;
    private Consumer<Integer> selectionListener;

    public CellScrollListener(TimelineSeekBar seekBar, Consumer<Integer> selectionListener) {
        this.selectionListener = selectionListener;
        adapter = (CellClipAdapter) seekBar.getAdapter();
        layoutManager = (LinearLayoutManager) seekBar.getLayoutManager();
        seekBar.addScrollCallback(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Both are -1 when nothing is visible, and the loop bounds clamp to 0 and to the item
        // count.
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // Report the cell lying under the timeline's center line
        for (int i = Math.max(firstVisible, 0); i < Math.min(lastVisible + 1, adapter.getItemCount()); ++i) {
            View child = layoutManager.findViewByPosition(i);
            float centerX = TrackDimens.getCenterX();
            // The left edge is excluded and the right included, so a center lying exactly on the
            // border of two adjacent cells selects only the left one.
            if (child != null && centerX > (float) child.getLeft() && centerX <= (float) child.getRight()) {
                CellClipInfo cellClip = adapter.findCellClip(i);
                if (selectionListener != null && cellClip != null) {
                    // The listener gets the cell's position field, not the adapter index i.
                    selectionListener.accept(cellClip.position);
                }
            }
        }
    }
}
