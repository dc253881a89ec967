/*
 * Supplies timeline items by row, index and full list, plus row count, row start times, maximum
 * duration and a per-item insertion veto.
 */
package com.jalralin.graphicproc.utils;

import com.jalralin.graphics.entity.TimelineItem;
import java.util.List;

public interface ClipDataSource {

    boolean disallowsInsert(TimelineItem item);

    long getMaxDuration();

    TimelineItem getCurrentItem();

    int getRowCount();

    int indexOf(TimelineItem item);

    long getStartTime(int row);

    List<? extends TimelineItem> getItemLists();

    TimelineItem getItemByRow(int row);
}
