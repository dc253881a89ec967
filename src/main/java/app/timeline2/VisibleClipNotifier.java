/*
 * On every scroll, reports the clipIndex of each visible item whose span contains the screen
 * centre x, through the callback given to the constructor. The seek bar must use a ClipAdapter and
 * a LinearLayoutManager, or the constructor's casts throw.
 */
package app.timeline2;

import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.TimelineSeekBar;

import app.track.view.ItemDecorationBase;

public class VisibleClipNotifier extends ItemDecorationBase {

    private Consumer<Integer> listener;
    private ClipAdapter adapter;
    private LinearLayoutManager layoutManager;

    public VisibleClipNotifier(TimelineSeekBar seekBar, Consumer<Integer> callback) {
        listener = callback;
        adapter = (ClipAdapter) seekBar.getAdapter();
        layoutManager = (LinearLayoutManager) seekBar.getLayoutManager();
        seekBar.addScrollCallback(this);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();

        // A first position of -1 is raised to 0, and the end is bounded by the item count; the
        // callback fires on every scroll, even when the index is unchanged.
        for (int index = Math.max(firstVisible, 0); index < Math.min(lastVisible + 1, adapter.getItemCount()); index++) {
            View view = layoutManager.findViewByPosition(index);
            float screenCenter = TrackSizes.getScreenCenterX();
            // The left edge is exclusive and the right inclusive, so a centre on a shared edge
            // belongs to the item whose right edge it is.
            if (view != null && screenCenter > view.getLeft() && screenCenter <= view.getRight()) {
                ClipItem item = adapter.getClip(index);
                if (listener != null && item != null) {
                    listener.accept(item.clipIndex);
                }
            }
        }
    }
}
