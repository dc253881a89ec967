package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

/**
 * Drag policy for items without a source (stickers, text, effects): dragging the start moves the
 * item start and keeps its end, dragging the end stretches it; at least one frame stays.
 */
public class ItemClipTimeProvider extends ClipBoundaryPolicy {

    @Override
    public void updateTimeAfterSeekStart(TimelineItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        long start = currItem.getSourceStart();
        long end = currItem.getSourceEnd();
        long newStart = Math.max(0L, Math.min(start + offset, end - intervalUs));
        currItem.setEndTime(currItem.getEndTime() - (newStart - start));
        currItem.setSourceStart(newStart);
    }

    @Override
    public void updateTimeAfterSeekEnd(TimelineItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        currItem.setEndTime(Math.max(currItem.getStartTime() + intervalUs, currItem.getEndTime() + offset));
    }

    @Override
    public long calculateEndBoundTime(TimelineItem currItem, TimelineItem nextItem, long maxEndUs, boolean bound) {
        long endUs = nextItem != null ? nextItem.getSourceStart() : Long.MAX_VALUE;
        return bound ? Math.min(endUs, maxEndUs) : endUs;
    }
}
