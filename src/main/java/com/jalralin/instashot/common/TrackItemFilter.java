package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;

import java.util.List;

/**
 * Matches an item and then collects the timeline items that belong to it.
 */
public interface TrackItemFilter {
    boolean matches(Object item);

    void collectItems(List<TimelineItem> items);
}
