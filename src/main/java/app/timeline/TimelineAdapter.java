/*
 * Adapter for one timeline track's items, delegating count, view types, holder creation and
 * binding to TimelineDelegate with the current track index.
 */
package app.timeline;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TimelineDelegate;

class TimelineAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private int trackIndex;
    private TimelineDelegate layout;

    TimelineAdapter(int trackIndex, TimelineDelegate layout) {
        this.trackIndex = trackIndex;
        this.layout = layout;
    }

    @Override
    public int getItemCount() {
        return layout.getItemCountForTrack(trackIndex);
    }

    @Override
    public int getItemViewType(int position) {
        return layout.getItemViewTypeFor(trackIndex, position);
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder holder, int position) {
        layout.bindItem(holder, trackIndex, position);
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return layout.createItemViewHolder(parent, viewType);
    }

    /**
     * Doesn't notify by itself; TrackListAdapter calls notifyDataSetChanged after changing it,
     * since count and bindings depend on the index.
     */
    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }
}
