/*
 * Lets TimelineDelegate set each item's offsets in one track's list from the track index and
 * adapter position; the index is retargeted when the row is rebound.
 */
package app.timeline;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.track.layouts.TimelineDelegate;

class TimelineItemDecoration extends RecyclerView.ItemDecoration {

    private final TimelineDelegate layout;
    private int trackIndex;

    TimelineItemDecoration(int trackIndex, TimelineDelegate layout) {
        this.trackIndex = trackIndex;
        this.layout = layout;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This is NO_POSITION (-1) for a view no longer in the adapter, such as one being removed,
        // and is passed on to applyOffsets as is.
        int position = parent.getChildAdapterPosition(view);

        if (layout != null) {
            layout.applyOffsets(outRect, trackIndex, position);
        }
    }
}
