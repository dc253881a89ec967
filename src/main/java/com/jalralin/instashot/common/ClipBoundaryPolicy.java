package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

public abstract class ClipBoundaryPolicy {

    public static final long CLIP_MIN_DIFF = 1L;

    public long calculateStartBoundTime(ClipItem currItem, ClipItem prevItem, boolean bound) {
        return currItem != null ? currItem.getTimelineEnd() : 0L;
    }

    public abstract void updateTimeAfterSeekEnd(ClipItem currItem, float offsetUs);

    public abstract long calculateEndBoundTime(ClipItem currItem, ClipItem nextItem, long maxEndUs, boolean bound);

    public abstract void updateTimeAfterSeekStart(ClipItem currItem, float offsetUs);

    public boolean isArrivedEndBoundTime(ClipItem item, float offsetUs) {
        if (item.getCropEnd() < 0) return false;

        long intervalUs = TrackSizes.getFrameIntervalMicros();

        long trimStartUs = item.getTrimStart();
        long trimEndUs = item.getTrimEnd();
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * item.getSpeedRatio());
        long jitterUs = CellItemHelper.offsetConvertTimestampUs(0.5F);
        if (offset < 0) {
            offset = Math.max(trimStartUs + intervalUs, trimEndUs + offset);
        } else {
            offset = Math.min(trimEndUs + offset, item.getCropEnd());
        }

        long trimTimeDiffUs = Math.abs(offset - item.getCropEnd());
        return trimTimeDiffUs <= jitterUs;
    }

    public boolean isArrivedStartBoundTime(ClipItem item, float offsetUs) {
        if (item.getCropStart() < 0) return false;

        long intervalUs = TrackSizes.getFrameIntervalMicros();

        long trimStartUs = item.getTrimStart();
        long trimEndUs = item.getTrimEnd();
        long offsetUs2 = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * item.getSpeedRatio());
        long jitterUs = CellItemHelper.offsetConvertTimestampUs(0.5F);
        if (offsetUs2 < 0) {
            offsetUs2 = Math.max(item.getCropStart(), trimStartUs + offsetUs2);
        } else {
            offsetUs2 = Math.min(trimStartUs + offsetUs2, trimEndUs - intervalUs);
        }

        long trimTimeDiffUs = Math.abs(offsetUs2 - item.getCropStart());
        return trimTimeDiffUs <= jitterUs;
    }

    public void resetTimestampAfterDragging(ClipItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long startUs = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        long realStartUs = Math.max(0, currItem.getTimelineStart() + startUs);
        currItem.setTimelineStart(realStartUs >= intervalUs ? realStartUs : 0);
    }

    public boolean updateTimeAfterAlignEnd(ClipItem currItem, ClipItem nextItem, long maxEndUs) {
        boolean isAlignedTime = false;
        if (nextItem != null && maxEndUs >= nextItem.getTimelineStart()) {
            maxEndUs = nextItem.getTimelineStart();
            isAlignedTime = true;
        }

        if (currItem != null) {
            long intervalUs = TrackSizes.getFrameIntervalMicros();
            currItem.setTrimEnd(currItem.getTrimEnd() + maxEndUs - currItem.getTimelineEnd() - CLIP_MIN_DIFF);
            if (currItem.getTrimEnd() < intervalUs) {
                currItem.setTrimEnd(intervalUs);
            }
        }

        return isAlignedTime;
    }

    public boolean updateTimeAfterAlignStart(ClipItem currItem, ClipItem preItem, long minStartUs) {
        boolean isAlignedTime = false;
        if (preItem != null && minStartUs <= preItem.getTimelineEnd()) {
            minStartUs = preItem.getTimelineEnd() + CLIP_MIN_DIFF;
            isAlignedTime = true;
        }

        if (currItem != null) {
            currItem.setTrimEnd(currItem.getTrimEnd() + Math.max(0, currItem.getTimelineStart() - minStartUs));
            currItem.setTimelineStart(minStartUs);
        }

        return isAlignedTime;
    }
}
