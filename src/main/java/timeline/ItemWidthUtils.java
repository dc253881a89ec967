package timeline;

import com.jalralin.graphics.entity.TimelineItem;

/**
 * Places timeline items: where an item starts on the timeline and which stretch of its source it
 * shows, all in microseconds.
 */
public class ItemWidthUtils {

    public static void applyWidth(TimelineItem item, long timelineStartUs, long startUs, long endUs) {
        item.setSourceStart(timelineStartUs);
        item.setRange(startUs, endUs);
    }

    /**
     * An item starting at or after the end of the timeline lies outside it.
     */
    public static boolean isOutsideDuration(TimelineItem item, long totalDurationUs) {
        return item.getSourceStart() >= totalDurationUs;
    }
}
