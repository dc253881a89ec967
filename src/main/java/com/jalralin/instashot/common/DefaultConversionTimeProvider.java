package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

/**
 * Drag policy for clips cut from a source (audio, pip): dragging an edge moves the trim point in
 * source time, held inside the crop range and at least one frame long.
 */
public class DefaultConversionTimeProvider extends ClipBoundaryPolicy {

    @Override
    public void updateTimeAfterSeekStart(ClipItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        float speed = currItem.getSpeedRatio();
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * speed);
        long trimStart = currItem.getTrimStart();
        long newTrimStart;
        if (offset < 0) {
            newTrimStart = Math.max(Math.max(currItem.getCropStart(), 0L), trimStart + offset);
        } else {
            newTrimStart = Math.min(trimStart + offset, currItem.getTrimEnd() - intervalUs);
        }
        long timelineStart = currItem.getTimelineStart() + (long) ((newTrimStart - trimStart) / speed);
        currItem.setTimelineStart(Math.max(0L, timelineStart));
        currItem.setTrimStart(newTrimStart);
    }

    @Override
    public void updateTimeAfterSeekEnd(ClipItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * currItem.getSpeedRatio());
        long trimEnd = currItem.getTrimEnd();
        long newTrimEnd;
        if (offset < 0) {
            newTrimEnd = Math.max(currItem.getTrimStart() + intervalUs, trimEnd + offset);
        } else {
            newTrimEnd = trimEnd + offset;
            if (currItem.getCropEnd() >= 0) {
                newTrimEnd = Math.min(newTrimEnd, currItem.getCropEnd());
            }
        }
        currItem.setTrimEnd(newTrimEnd);
    }

    @Override
    public long calculateEndBoundTime(ClipItem currItem, ClipItem nextItem, long maxEndUs, boolean bound) {
        long endUs = nextItem != null ? nextItem.getTimelineStart() : Long.MAX_VALUE;
        if (bound) {
            endUs = Math.min(endUs, maxEndUs);
        }
        if (currItem != null && currItem.getCropEnd() >= 0) {
            long sourceEndUs = currItem.getTimelineStart()
                    + (long) ((currItem.getCropEnd() - currItem.getTrimStart()) / currItem.getSpeedRatio());
            endUs = Math.min(endUs, sourceEndUs);
        }
        return endUs;
    }
}
