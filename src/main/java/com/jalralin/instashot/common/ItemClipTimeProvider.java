package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

/**
 * Drag policy for items without a source (stickers, text, effects): dragging the start moves the
 * item start and keeps its end, dragging the end stretches it; at least one frame stays.
 */
public class ItemClipTimeProvider extends ClipBoundaryPolicy {

    @Override
    public void updateTimeAfterSeekStart(ClipItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        long start = currItem.getTimelineStart();
        long end = currItem.getTimelineEnd();
        long newStart = Math.max(0L, Math.min(start + offset, end - intervalUs));
        currItem.setTrimEnd(currItem.getTrimEnd() - (newStart - start));
        currItem.setTimelineStart(newStart);
    }

    @Override
    public void updateTimeAfterSeekEnd(ClipItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        currItem.setTrimEnd(Math.max(currItem.getTrimStart() + intervalUs, currItem.getTrimEnd() + offset));
    }

    @Override
    public long calculateEndBoundTime(ClipItem currItem, ClipItem nextItem, long maxEndUs, boolean bound) {
        long endUs = nextItem != null ? nextItem.getTimelineStart() : Long.MAX_VALUE;
        return bound ? Math.min(endUs, maxEndUs) : endUs;
    }
}
