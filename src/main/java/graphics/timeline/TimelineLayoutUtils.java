/*
 * Helpers that convert clip timing to track pixels and edit clip times for moving, trimming,
 * splitting and clamping. Pixel offsets and timestamps are converted through CellItemHelper.
 * TrackSizes supplies the screen widths, cell height, gap and minimum item duration. Layout fills
 * a Rect whose left and right hold the padding around an item, and findScrollOffset adds these to
 * item widths to find the item under a scroll position. The split helpers follow one pattern: the
 * split point is clamped to a minimum length after the first item's start, the second item is
 * placed there, and the first item's end is cut back to it.
 */
package graphics.timeline;

import android.content.Context;
import android.graphics.Rect;

import com.jalralin.graphicproc.graphicsitems.BorderedGraphicItem;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.videoengine.ClipTimeHelper;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

import app.util.AppLog;
import app.util3.TimeUtils;
import strings.StringDecoder;

import java.util.List;

public class TimelineLayoutUtils {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Returns null for a null list or an out-of-range index, so callers can ask for the neighbours
     * of the first and last items.
     */
    private static ClipItem getItemAt(List<ClipItem> list, int index) {
        if (list != null && index >= 0 && index < list.size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * Pixel width of the item's timeline span, with the fraction truncated.
     */
    public static int getItemDurationWidth(ClipItem clipItem) {
        return (int) CellItemHelper.timestampUsConvertOffset(clipItem.getTimelineEnd() - clipItem.getTimelineStart());
    }

    public static int getTrackPadding() {
        return TrackSizes.getCellHeight();
    }

    /**
     * Zero when the item starts more than half a screen width of time after the given time;
     * otherwise the full duration width.
     */
    public static int getVisibleItemWidth(ClipItem clipItem, long time) {
        if (clipItem.getTimelineStart() > time + CellItemHelper.offsetConvertTimestampUs(TrackSizes.getHalfScreenWidth())) {
            return 0;
        }
        return getItemDurationWidth(clipItem);
    }

    /**
     * Same test as getVisibleItemWidth, but on the source start, and false for a null item.
     */
    public static boolean isItemAfterTime(TimelineItem clipItem, long time) {
        return clipItem != null && clipItem.getSourceStart() > time + CellItemHelper.offsetConvertTimestampUs(TrackSizes.getHalfScreenWidth());
    }

    /**
     * Moves the start while trim end changes by the opposite amount. Example: start 2s, trim end
     * 5s, an offset worth -3s: start clamps at 0, so trim end becomes 5 + 2 = 7s. A forward move
     * is capped at trimEnd minus the minimum duration, so trim end never falls below that minimum.
     */
    public static void moveItemByOffset(ClipItem clipItem, float offset) {
        long minDuration = TrackSizes.getMinItemDuration();
        long timelineStart = clipItem.getTimelineStart();
        long offsetConvertTimestampUs = CellItemHelper.offsetConvertTimestampUs(offset);
        if (offsetConvertTimestampUs < 0) {
            clipItem.setTimelineStart(Math.max(0L, clipItem.getTimelineStart() + offsetConvertTimestampUs));
        } else {
            clipItem.setTimelineStart(clipItem.getTimelineStart() + Math.min(clipItem.getTrimEnd() - minDuration, offsetConvertTimestampUs));
        }
        clipItem.setTrimEnd(clipItem.getTrimEnd() + (timelineStart - clipItem.getTimelineStart()));
    }

    /**
     * The next item starts one unit after the previous item's source end, so the two never share a
     * timestamp.
     */
    public static void placeItemAfter(TimelineItem previous, TimelineItem next) {
        next.setSourceStart(previous.getSourceEnd() + 1);
    }

    public static void refreshItemLayout(BorderedGraphicItem item) {
        item.adjustAnimationDuration();
        item.clampAnimationEnd();
    }

    /**
     * A positive offset lengthens the item and a negative one shortens it, never below the minimum
     * duration.
     */
    public static void resizeItemEnd(ClipItem clipItem, float offset) {
        long minDuration = TrackSizes.getMinItemDuration();
        clipItem.setTrimEnd(Math.max(minDuration, clipItem.getTrimEnd() + CellItemHelper.offsetConvertTimestampUs(offset)));
    }

    /**
     * timelineStart is stored as the source start, trimStart as the start time and trimEnd as the
     * end time.
     */
    public static void setItemTimes(TimelineItem clipItem, long timelineStart, long trimStart, long trimEnd) {
        clipItem.setSourceStart(timelineStart);
        clipItem.setStartTime(trimStart);
        clipItem.setEndTime(trimEnd);
    }

    /**
     * The first part keeps at least minDuration after its source start. Example: minDuration 100,
     * source start 1000, start time 0, end time 900, split at 1400 give max 400; the second starts
     * at 1401 with end time 499, and the first's end time becomes 400.
     */
    public static void splitItem(TimelineItem first, TimelineItem second, long splitTime) {
        long minDuration = TrackSizes.getMinItemDuration();
        long max = Math.max(minDuration, splitTime - first.getSourceStart());
        second.setSourceStart(first.getSourceStart() + max + 1);
        second.setEndTime(Math.max(minDuration, first.getEndTime() - max - 1));
        first.setEndTime(Math.max(minDuration, first.getStartTime() + max));
        // Logs the minimum, the split length and both items' resulting times at error level.
        AppLog.error(TAG, StringDecoder.decode("", "") + minDuration + StringDecoder.decode("", "")
                + max + StringDecoder.decode("", "") + first.getSourceStart()
                + StringDecoder.decode("", "") + first.getEndTime()
                + StringDecoder.decode("", "") + second.getSourceStart()
                + StringDecoder.decode("", "") + second.getEndTime());
    }

    /**
     * The split length is at least 100000 after the clip's source start, and the second clip is
     * placed at that point.
     */
    public static void splitMediaClip(PipItem clip, PipItem nextClip, long splitTime) {
        long max = Math.max(100000L, splitTime - clip.getSourceStart());
        nextClip.setSourceStart(clip.getSourceStart() + max);
        VideoClip mediaClip = clip.getClip();
        VideoClip nextMediaClip = nextClip.getClip();
        // A copy taken before invalidation, so source time and the speed curve are worked out from
        // the pre-split state.
        VideoClip originalClip = new VideoClip();
        originalClip.copyFields(mediaClip, false);
        // The timeline split length is mapped through the clip's speed to a source time, and trim
        // start is added to make it absolute.
        long splitSourceTime = originalClip.getTrimStart() + originalClip.toSourceTime(originalClip.getStartTime() + max);
        // The split's fraction of the trim range, which is used to divide the speed curve between
        // the two clips.
        float computeFraction = ClipTimeHelper.computeFraction(splitSourceTime, originalClip.getTrimStart(), originalClip.getTrimEnd());
        mediaClip.invalidate();
        nextMediaClip.invalidate();
        // The second clip covers from the split to the old end time; the first is then cut back to
        // the second's start, at least 100000.
        nextClip.setRange(splitSourceTime, clip.getEndTime());
        clip.setRange(clip.getStartTime(), Math.max(100000L, nextClip.getStartTime()));
        // true builds the points for the first clip and false those for the second; an empty
        // result leaves that clip's existing speed points in place.
        List<CurveSpeedNode> rescaleCurvePoints = TimeUtils.buildKeyframes(originalClip, computeFraction, true);
        if (!rescaleCurvePoints.isEmpty()) {
            mediaClip.setSpeedPoints(rescaleCurvePoints);
        }
        List<CurveSpeedNode> nextCurvePoints = TimeUtils.buildKeyframes(originalClip, computeFraction, false);
        if (!nextCurvePoints.isEmpty()) {
            nextMediaClip.setSpeedPoints(nextCurvePoints);
        }
    }

    /**
     * Left is the gap after the previous item's end, or screen centre plus the item's start offset
     * when there is no previous end. Right is set only for a positive bound time. Top and bottom
     * both get half the small gap.
     */
    public static void updateItemRect(ClipItem clipItem, Rect rect, long previousEnd, long rightBoundTime) {
        int timelineStartOffset = (int) CellItemHelper.timestampUsConvertOffset(clipItem.getTimelineStart());
        int timelineEndOffset = (int) CellItemHelper.timestampUsConvertOffset(clipItem.getTimelineEnd());
        if (previousEnd <= 0) {
            rect.left = (int) (TrackSizes.getScreenCenterX() + timelineStartOffset);
        } else {
            rect.left = timelineStartOffset - ((int) CellItemHelper.timestampUsConvertOffset(previousEnd));
        }
        if (rightBoundTime > 0) {
            // Right padding spans from the item's end to half a screen past the bound time.
            rect.right = (int) ((TrackSizes.getHalfScreenWidth() + ((int) CellItemHelper.timestampUsConvertOffset(rightBoundTime))) - timelineEndOffset);
        }
        int verticalPadding = TrackSizes.getSmallGap() / 2;
        rect.bottom = verticalPadding;
        rect.top = verticalPadding;
    }

    /**
     * A null previous gives previousEnd -1, which selects the screen-centre left padding. An item
     * beyond the visible range returns with rect untouched. Right padding uses time as the bound
     * for the last item or when the next item lies beyond the visible range; otherwise the bound
     * stays -1 and right is not set.
     */
    public static void layoutItem(ClipItem previous, ClipItem current, ClipItem next, Rect rect, int index, int count, long time) {
        long rightBoundTime;
        long timelineEnd = previous == null ? -1L : previous.getTimelineEnd();
        long lastItemTime = -1;
        if (index == count - 1) {
            lastItemTime = time;
        }
        if (current != null) {
            if (isItemAfterTime(current, time)) {
                return;
            }
            rightBoundTime = lastItemTime;
            if (next != null) {
                if (next.getTimelineStart() > time + CellItemHelper.offsetConvertTimestampUs(TrackSizes.getHalfScreenWidth())) {
                    rightBoundTime = time;
                }
            }
            updateItemRect(current, rect, timelineEnd, rightBoundTime);
        }
    }

    /**
     * Adds up left padding, right padding and duration width per item until the sum reaches
     * position minus half the screen width. It returns the index and the item's start minus that
     * target, or {0, 0} for a null list or a target never reached. Example: padded widths 300 and
     * 500 and a target of 500 give {1, 300 - 500 = -200}.
     */
    public static float[] findScrollOffset(Context context, List<ClipItem> list, float position, int count, long time) {
        float target = position - (TrackSizes.getScreenWidth() / 2.0f);
        if (list != null) {
            float total = 0.0f;
            for (int index = 0; index < list.size(); index++) {
                ClipItem previous = getItemAt(list, index - 1);
                ClipItem current = getItemAt(list, index);
                ClipItem next = getItemAt(list, index + 1);
                Rect rect = new Rect(0, 0, 0, 0);
                layoutItem(previous, current, next, rect, index, count, time);
                float itemWidth = rect.left + rect.right + getItemDurationWidth(current);
                float newTotal = total + itemWidth;
                if (newTotal >= target) {
                    return new float[]{index, (newTotal - itemWidth) - target};
                }
                total = newTotal;
            }
        }
        return new float[]{0.0f, 0.0f};
    }

    /**
     * First pushes the item past the previous end, then, if it still overlaps the next item, moves
     * its start to the next start minus its duration; the second rule wins when both apply.
     */
    public static void clampItemBounds(ClipItem previous, ClipItem current, ClipItem next) {
        if (previous != null && current.getTimelineStart() < previous.getTimelineEnd()) {
            current.setTimelineStart(previous.getTimelineEnd());
        }
        if (next != null && current.getTimelineEnd() > next.getTimelineStart()) {
            current.setTimelineStart(next.getTimelineStart() - current.getDuration());
        }
    }

    /**
     * The first part's timeline length is turned into source time by multiplying by speed.
     * Example: timeline start 0, speed 2, trim start 1000000, split at 500000: the next clip
     * starts at 500000 with trim start 2000000, and the first clip's trim end becomes 2000000.
     */
    public static void splitVideoClip(VideoClip clip, VideoClip nextClip, long splitTime) {
        long max = Math.max(100000L, splitTime - clip.getTimelineStart());
        nextClip.setTimelineStart(clip.getTimelineStart() + max);
        nextClip.setTrimStart((long) (clip.getTrimStart() + (max * clip.getSpeed())));
        nextClip.setTrimEnd(clip.getTrimEnd());
        clip.setTrimEnd(Math.max(100000L, nextClip.getTrimStart()));
        // Fades at the cut are removed, so the first clip keeps only its fade in and the second
        // only its fade out, each capped by its max fade duration.
        clip.setFadeOutDuration(0L);
        clip.setFadeInDuration(Math.min(clip.getMaxFadeDuration(), clip.getFadeInDuration()));
        nextClip.setFadeInDuration(0L);
        nextClip.setFadeOutDuration(Math.min(nextClip.getMaxFadeDuration(), nextClip.getFadeOutDuration()));
    }
}
