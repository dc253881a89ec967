/*
 * Outer adapter with one row per track, each row holding its own RecyclerView. Rows reuse the
 * TimelineAdapter and the first item decoration already on that inner list and point them at the
 * bound track, then scroll it to a stored or delegate-supplied offset. Every inner list created
 * gets the shared touch interceptor and is kept in recyclerViews.
 */
package app.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.instashot.adapter.base.XBaseViewHolder;
import com.jalralin.track.layouts.TimelineDelegate;

import app.track.view.TouchScrollInterceptor;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class TrackListAdapter extends RecyclerView.Adapter<XBaseViewHolder> {

    private final String tagKey = StringDecoder.decode("", "");

    private List<RecyclerView> recyclerViews;
    /**
     * -1 means no offset has been stored yet.
     */
    private float lastScrollOffset = -1.0f;
    private TimelineDelegate layout;
    private Context context;
    private TouchScrollInterceptor touchListener;

    public TrackListAdapter(Context context, TimelineDelegate timelineLayout, TouchScrollInterceptor touchListener) {
        this.recyclerViews = new ArrayList<>();
        this.context = context;
        this.layout = timelineLayout;
        this.touchListener = touchListener;
    }

    /**
     * Uses the stored offset only when the delegate's fallback is negative and an offset was
     * stored; otherwise the fallback is used, even if negative. The result is an adapter position
     * and a pixel offset, both truncated to int.
     */
    private void scrollTrackToOffset(RecyclerView recyclerView, int track) {
        float fallback = layout.getScrollFallback();
        float[] offsets;

        if (fallback < 0.0f && lastScrollOffset >= 0.0f) {
            offsets = layout.computeScrollOffset(track, lastScrollOffset);
        } else {
            offsets = layout.computeScrollOffset(track, fallback);
        }

        ((LinearLayoutManager) recyclerView.getLayoutManager())
                .scrollToPositionWithOffset((int) offsets[0], (int) offsets[1]);
    }

    @Override
    public int getItemCount() {
        return layout.getTrackCount();
    }

    /**
     * Live list that grows with each created holder; nothing here removes entries.
     */
    public List<RecyclerView> getRecyclerViews() {
        return this.recyclerViews;
    }

    @Override
    public void onBindViewHolder(XBaseViewHolder holder, int position) {
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.a5z);
        TimelineAdapter trackAdapter = (TimelineAdapter) recyclerView.getAdapter();

        if (trackAdapter == null) {
            trackAdapter = new TimelineAdapter(position, layout);
            recyclerView.setAdapter(trackAdapter);
        }

        // The first decoration is assumed to be a TimelineItemDecoration; it is retargeted instead
        // of adding another, so offsets aren't applied twice.
        if (recyclerView.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration decoration = recyclerView.getItemDecorationAt(0);
            if (decoration != null) {
                ((TimelineItemDecoration) decoration).setTrackIndex(position);
            }
        } else {
            recyclerView.addItemDecoration(new TimelineItemDecoration(position, layout));
        }

        recyclerView.setTag(Integer.valueOf(position));
        // scrollToPositionWithOffset takes effect at the next layout, which follows the data-set
        // change below for the new track.
        scrollTrackToOffset(recyclerView, position);
        trackAdapter.setTrackIndex(position);
        trackAdapter.notifyDataSetChanged();
    }

    @Override
    public XBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        XBaseViewHolder holder = new XBaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.m1, parent, false)
        );

        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.a5z);
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerViews.add(recyclerView);
        return holder;
    }

    public void setScrollFallback(float offset) {
        this.lastScrollOffset = offset;
    }
}
