/*
 * Read-only timeline data that TrackManager queries for items, per-track content, durations and
 * insert checks.
 */
package com.jalralin.graphicproc.utils;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;

public interface TimelineSource {
    List<? extends TimelineItem> getItems();

    /**
     * TrackManager.fillCache seeds track index's cache with this item; null leaves the track
     * uncached.
     */
    TimelineItem getItemOnTrack(int index);

    int getTrackCount();

    /**
     * @return Total item's duration in a TimelineSource
     */
    long getTotalDuration();

    TimelineItem getCurrentItem();

    long getTrackDuration(int index);

    int getItemIndex(TimelineItem item);

    boolean canInsert(TimelineItem item);
}
