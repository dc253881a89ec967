/*
 * Declares what a timeline host exposes: its RecyclerView and parent view, its style and scale,
 * clip time ranges by position offset, renderer registration and listener wiring.
 */
package com.jalralin.track;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import slider.TimelineStyle;

public interface TimelineHost {
    RecyclerView getRecyclerView();

    void setTimelineListener(TimelineListener delegate);

    long[] getClipTimeRange(int positionOffset);

    void addRenderer(BaseTimelineItem data);

    TimelineStyle getTimelineStyle();

    float getScale();

    ViewGroup getParentView();
}
