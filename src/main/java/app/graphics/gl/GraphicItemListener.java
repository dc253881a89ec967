/*
 * Callback contract for timeline item events: change, a move with four int values, refresh,
 * removal and selection, plus a general refresh.
 */
package app.graphics.gl;

import com.jalralin.graphics.entity.TimelineItem;

public interface GraphicItemListener {
    void onItemChanged(TimelineItem timelineItem);

    void onItemMoved(TimelineItem timelineItem, int n, int n2, int n3, int n4);

    void onItemRefreshed(TimelineItem timelineItem);

    void onItemRemoved(TimelineItem timelineItem);

    void onItemSelected(TimelineItem timelineItem);

    void onRefresh();
}
