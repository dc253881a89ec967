/*
 * Applies a drag of an item's edge to its times. A start drag moves the start time within its
 * bounds and shifts the source start by the same change divided by speed. An end drag moves the
 * end time, keeping one frame and the upper bound. calculateEndBoundTime returns how far the item
 * may reach, from the next item, maxEndUs and the upper bound.
 */
package com.jalralin.instashot.common;

import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

/**
 * Drag policy for clips cut from a source (audio, pip): dragging an edge moves the trim point in
 * source time, held inside the crop range and at least one frame long.
 */
public class DefaultConversionTimeProvider extends ClipBoundaryPolicy {

    @Override
    public void updateTimeAfterSeekStart(TimelineItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        float speed = currItem.getSpeed();
        // Converts the drag to microseconds and scales it by speed; for example, 100000 at speed 2
        // gives 200000.
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * speed);
        long trimStart = currItem.getStartTime();
        long newTrimStart;
        if (offset < 0) {
            // Dragging left stops at the greater of the lower bound (not below 0) and the point
            // where the start drops by source start times speed.
            newTrimStart = Math.max(Math.max(currItem.getLowerBound(), 0L),
                    Math.max(trimStart + offset, trimStart - (long) (currItem.getSourceStart() * speed)));
        } else {
            // Dragging right stops one frame interval before the end time.
            newTrimStart = Math.min(trimStart + offset, currItem.getEndTime() - intervalUs);
        }
        // Moves the source start by the start change divided by speed; for example, +200000 at
        // speed 2 moves it +100000, and it is then kept at 0 or above.
        long timelineStart = currItem.getSourceStart() + (long) ((newTrimStart - trimStart) / speed);
        currItem.setSourceStart(Math.max(0L, timelineStart));
        currItem.setStartTime(newTrimStart);
    }

    @Override
    public void updateTimeAfterSeekEnd(TimelineItem currItem, float offsetUs) {
        long intervalUs = TrackSizes.getFrameIntervalMicros();
        long offset = (long) (CellItemHelper.offsetConvertTimestampUs(offsetUs) * currItem.getSpeed());
        long trimEnd = currItem.getEndTime();
        long newTrimEnd;
        if (offset < 0) {
            // Shrinking stops one frame interval after the start time.
            newTrimEnd = Math.max(currItem.getStartTime() + intervalUs, trimEnd + offset);
        } else {
            newTrimEnd = trimEnd + offset;
            // A negative upper bound puts no limit on growth.
            if (currItem.getUpperBound() >= 0) {
                newTrimEnd = Math.min(newTrimEnd, currItem.getUpperBound());
            }
        }
        currItem.setEndTime(newTrimEnd);
    }

    @Override
    public long calculateEndBoundTime(TimelineItem currItem, TimelineItem nextItem, long maxEndUs, boolean bound) {
        // With no next item, only maxEndUs (when bound) and the upper bound can limit the end.
        long endUs = nextItem != null ? nextItem.getSourceStart() : Long.MAX_VALUE;
        if (bound) {
            endUs = Math.min(endUs, maxEndUs);
        }
        if (currItem != null && currItem.getUpperBound() >= 0) {
            // Converts the room up to the upper bound into source time; for example, upper bound
            // 5000000, start 1000000, speed 2 and source start 0 give 2000000.
            long sourceEndUs = currItem.getSourceStart()
                    + (long) ((currItem.getUpperBound() - currItem.getStartTime()) / currItem.getSpeed());
            endUs = Math.min(endUs, sourceEndUs);
        }
        return endUs;
    }
}
