/*
 * Contract for the view hosting track rows: it attaches TrackViewItem instances, exposes its
 * RecyclerView, scroll offset and seek state, and accepts a TimelineListener.
 */
package com.jalralin.track;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import slider.SeekState;

public interface TrackContainer {

    void attachItem(TrackViewItem item);

    long[] getTimestamps(int flags);

    ViewGroup getContainer();

    float getScrollOffset();

    SeekState getSliderManager();

    RecyclerView getRecyclerView();

    void setTrackListener(TimelineListener listener);
}
