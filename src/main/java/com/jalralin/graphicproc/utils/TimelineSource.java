package com.jalralin.graphicproc.utils;

import com.jalralin.graphics.entity.ClipItem;

import java.util.List;

public interface TimelineSource {
    List<? extends ClipItem> getItems();

    ClipItem getItemOnTrack(int index);

    int getTrackCount();

    /**
     * @return Total item's duration in a TimelineSource
     */
    long getTotalDuration();

    ClipItem getCurrentItem();

    long getTrackDuration(int index);

    int getItemIndex(ClipItem item);

    boolean canInsert(ClipItem item);
}
