/*
 * Shared rules for trimming a timeline item while one of its edges is dragged. Subclasses supply
 * the end bound and the updates made after each seek. This base class tests whether a drag offset
 * has reached an item's lower or upper bound, and snaps start and end times against neighbouring
 * items. Offsets are turned into microseconds by CellItemHelper and then scaled by the item's
 * speed.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

public abstract class ClipBoundaryPolicy {

    /**
     * Gap of one microsecond kept between neighbouring items when aligning them.
     */
    public static final long CLIP_MIN_DIFF = 1L;

    public long calculateStartBoundTime(TimelineItem currItem, TimelineItem prevItem, boolean bound) {
        return currItem != null ? currItem.getSourceEnd() : 0L;
    }

    public abstract void updateTimeAfterSeekEnd(TimelineItem currItem, float offsetUs);

    public abstract long calculateEndBoundTime(TimelineItem currItem, TimelineItem nextItem, long maxEndUs, boolean bound);

    public abstract void updateTimeAfterSeekStart(TimelineItem currItem, float offsetUs);

    public boolean isArrivedEndBoundTime(TimelineItem item, float offsetUs) {
        // A negative upper bound means the item has none, so it can never be reached.
        if (item.getUpperBound() < 0) return false;

        long intervalUs = TrackSizes.getFrameIntervalMicros();

        long trimStartUs = item.getStartTime();
        long trimEndUs = item.getEndTime();
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * item.getSpeed());
        long jitterUs = CellItemHelper.offsetConvertTimestampUs(0.5F);
        // Shrinking cannot leave less than one frame after the trim start, and growing is capped
        // at the upper bound. For example, trim end 9_900_000, upper bound 10_000_000 and a
        // converted offset of 200_000 clamp to 10_000_000, a difference of 0, so the call reports
        // arrival.
        if (offset < 0) {
            offset = Math.max(trimStartUs + intervalUs, trimEndUs + offset);
        } else {
            offset = Math.min(trimEndUs + offset, item.getUpperBound());
        }

        long trimTimeDiffUs = Math.abs(offset - item.getUpperBound());
        return trimTimeDiffUs <= jitterUs;
    }

    public boolean isArrivedStartBoundTime(TimelineItem item, float offsetUs) {
        if (item.getLowerBound() < 0) return false;

        long intervalUs = TrackSizes.getFrameIntervalMicros();

        long trimStartUs = item.getStartTime();
        long trimEndUs = item.getEndTime();
        long offsetUs2 = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * item.getSpeed());
        long jitterUs = CellItemHelper.offsetConvertTimestampUs(0.5F);
        // Moving earlier stops at the lower bound; moving later stops one frame before the trim
        // end.
        if (offsetUs2 < 0) {
            offsetUs2 = Math.max(item.getLowerBound(), trimStartUs + offsetUs2);
        } else {
            offsetUs2 = Math.min(trimStartUs + offsetUs2, trimEndUs - intervalUs);
        }

        long trimTimeDiffUs = Math.abs(offsetUs2 - item.getLowerBound());
        return trimTimeDiffUs <= jitterUs;
    }

    public void resetTimestampAfterDragging(TimelineItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long startUs = CellItemHelper.offsetConvertTimestampUs(offsetUs);
        // Negative results are floored at 0, and anything under one frame interval snaps to 0.
        // With a 33_333 interval, start 50_000 and offset -30_000 give 20_000, which becomes 0.
        long realStartUs = Math.max(0, currItem.getSourceStart() + startUs);
        currItem.setSourceStart(realStartUs >= intervalUs ? realStartUs : 0);
    }

    public boolean updateTimeAfterAlignEnd(TimelineItem currItem, TimelineItem nextItem, long maxEndUs) {
        boolean isAlignedTime = false;
        // A following item that begins at or before the target end pulls the target back to that
        // item's start, and the call reports true.
        if (nextItem != null && maxEndUs >= nextItem.getSourceStart()) {
            maxEndUs = nextItem.getSourceStart();
            isAlignedTime = true;
        }

        if (currItem != null) {
            long intervalUs = TrackSizes.getFrameIntervalMicros();
            // Moves the end time by the gap between the current source end and the target, less
            // CLIP_MIN_DIFF. End 5_000_000, source end 8_000_000 and target 9_000_000 give
            // 5_999_999. Results under one frame are raised to one frame.
            currItem.setEndTime(currItem.getEndTime() + maxEndUs - currItem.getSourceEnd() - CLIP_MIN_DIFF);
            if (currItem.getEndTime() < intervalUs) {
                currItem.setEndTime(intervalUs);
            }
        }

        return isAlignedTime;
    }

    public boolean updateTimeAfterAlignStart(TimelineItem currItem, TimelineItem preItem, long minStartUs) {
        boolean isAlignedTime = false;
        // A start at or before the previous item's end is pushed just past it, and the end time
        // then grows by however far the start moved earlier. Source start 3_000_000 against
        // previous end 2_000_000 becomes 2_000_001, and the end time gains 999_999.
        if (preItem != null && minStartUs <= preItem.getSourceEnd()) {
            minStartUs = preItem.getSourceEnd() + CLIP_MIN_DIFF;
            isAlignedTime = true;
        }

        if (currItem != null) {
            currItem.setEndTime(currItem.getEndTime() + Math.max(0, currItem.getSourceStart() - minStartUs));
            currItem.setSourceStart(minStartUs);
        }

        return isAlignedTime;
    }
}
