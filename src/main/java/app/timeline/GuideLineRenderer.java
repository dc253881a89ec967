/*
 * Draws up to four rows of colored horizontal lines that summarize where the timeline has content:
 * non-PiP graphic items, audio clips, effect clips and PiP clips. Each source is reduced to a
 * sorted list of source-time ranges with overlaps merged. refreshRanges rebuilds all four lists
 * and requests a redraw; the constructor calls it once and registers three listeners that call it
 * on undo/redo steps, item selection and clip collection. draw maps each range to screen x with
 * the time-to-offset helper and scroll offset, clipped to the band below topPadding. onStart
 * unregisters the three listeners.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.graphics.gl.GraphicItemListener;
import app.history.BackForwardManager;
import app.history.HistoryListener;
import app.history.HistorySnapshot;
import app.util.DeviceUtils;
import app.util3.AppUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GraphicItemStore;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.graphicproc.utils.EmptyItemListener;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.AudioClipManager;
import com.jalralin.instashot.common.EffectClipManager;
import com.jalralin.instashot.common.MediaClipManager;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TrackItemFilter;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GuideLineRenderer extends BaseTimelineItem {

    private final String tag = "GuideLine";
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF clipBounds = new RectF();
    /**
     * Shared output buffer for computeLineCoords, overwritten on every call.
     */
    private final float[] points = new float[4];

    /**
     * Each list is null when its source had no items, because buildRanges returns null for empty
     * input; drawRanges treats null as nothing to draw.
     */
    private List<Range2> clipRanges;
    private List<Range2> audioRanges;
    private List<Range2> itemRanges;
    private List<Range2> effectRanges;

    private final int itemColor = Color.parseColor("#7E8E46");
    private final int clipColor = Color.parseColor("#A158B8");
    private final int audioColor = Color.parseColor("#4274A9");
    private final int effectColor = Color.parseColor("#11B1E1");

    /**
     * Rebuilds every range list whenever the history manager steps forward or back.
     */
    private final HistoryListener clipListener = new HistoryListener() {
        @Override
        public void onStateForward(HistorySnapshot historySnapshot) {
            refreshRanges();
        }

        @Override
        public void onStateBack(HistorySnapshot historySnapshot) {
            refreshRanges();
        }
    };

    /**
     * Runs the base listener's handling first, then rebuilds on any item selection.
     */
    private final GraphicItemListener itemListener = new EmptyItemListener() {
        @Override
        public void onItemSelected(TimelineItem timelineItem) {
            super.onItemSelected(timelineItem);
            refreshRanges();
        }
    };

    /**
     * matches accepts every object; collectItems ignores the list it is given and rebuilds from
     * all four sources.
     */
    private final TrackItemFilter audioListener = new TrackItemFilter() {
        @Override
        public boolean matches(Object obj) {
            return true;
        }

        @Override
        public void collectItems(List<TimelineItem> items) {
            refreshRanges();
        }
    };

    private float viewWidth;
    private final float trackHeight;
    private final float lineWidth;
    private final float lineSpacing;
    private final float bottomOffset;
    private final float topPadding;

    public GuideLineRenderer(Context context) {
        super(context);
        viewWidth = DeviceUtils.getScreenWidth(context);
        // trackHeight (66 dp) is both the bottom of the clip and the baseline that rows stack
        // upward from.
        trackHeight = dpToPx(context, 66);
        lineWidth = dpToPx(context, 1);
        lineSpacing = dpToPx(context, 2);
        bottomOffset = dpToPx(context, 2);
        topPadding = AppUtils.dpToPx(context, 6);
        clipBounds.set(0F, topPadding, viewWidth, trackHeight);
        linePaint.setStrokeWidth(lineWidth);

        // These registrations stay in place until onStart removes them; the refreshRanges call
        // below fills the lists before the first draw.
        BackForwardManager.getInstance(this.context).addListener(clipListener);
        GraphicItemStore.getInstance(this.context).addItemListener(itemListener);
        MediaClipManager.getInstance(this.context).addHistoryListener(audioListener);
        refreshRanges();
    }

    /**
     * Closed interval of source times; contains is inclusive at both ends, so two equal ranges
     * contain each other.
     */
    static class Range2 {

        public long lower;
        public long upper;

        Range2(long lower, long upper) {
            this.lower = lower;
            this.upper = upper;
        }

        boolean contains(Range2 other) {
            return this.lower <= other.lower && this.upper >= other.upper;
        }

        @Override
        public String toString() {
            return "Range{mLower=" + this.lower + ", mUpper=" + this.upper + "}";
        }
    }

    // Folds the item's time span into the existing ranges, replacing the ranges it covers.
    private <T extends TimelineItem> void mergeRange(List<Range2> ranges, T item) {
        // Works on a copy so the loop over ranges is not disturbed, then replaces the list's
        // contents in one step.
        List<Range2> updated = new ArrayList(ranges);
        for (int index = 0; index < ranges.size(); index++) {
            Range2 existing = ranges.get(index);
            Range2 candidate;
            // Case check, inclusive on both ends: the item touches this range. E.g. existing
            // [0,10] with item [5,15]: the start is inside and the end is past upper, so [0,15] is
            // built, [0,10] is removed as covered, and [0,15] is added. An item wholly inside the
            // range adds nothing.
            if (item.getSourceEnd() >= existing.lower && item.getSourceStart() <= existing.upper) {
                if (item.getSourceStart() >= existing.lower || item.getSourceEnd() <= existing.upper) {
                    if (item.getSourceStart() < existing.lower) {
                        candidate = new Range2(item.getSourceStart(), existing.upper);
                        removeCovered(updated, candidate);
                        updated.add(candidate);
                    }
                    if (item.getSourceEnd() > existing.upper) {
                        candidate = new Range2(existing.lower, item.getSourceEnd());
                        removeCovered(updated, candidate);
                        updated.add(candidate);
                    }
                } else {
                    candidate = new Range2(item.getSourceStart(), item.getSourceEnd());
                    removeCovered(updated, candidate);
                    updated.add(candidate);
                }
            } else {
                // No overlap with this range. E.g. ranges [0,10] and [20,30] with item [12,15]:
                // the first pass adds [12,15], and the second pass skips it because overlapsAny
                // finds that added copy containing it.
                candidate = new Range2(item.getSourceStart(), item.getSourceEnd());
                if (overlapsAny(updated, candidate)) {
                    continue;
                }
                updated.add(candidate);
            }
        }
        ranges.clear();
        // Sorting by lower keeps the list ordered by start after ranges were appended out of
        // order.
        Collections.sort(updated, (first, second) -> compareRangeLower(first, second));
        ranges.addAll(updated);
    }

    private static int compareStartTime(TimelineItem first, TimelineItem second) {
        return Long.compare(first.getSourceStart(), second.getSourceStart());
    }

    private static int compareRangeLower(Range2 first, Range2 second) {
        return Long.compare(first.lower, second.lower);
    }

    /**
     * Drops every range that lies entirely inside the candidate, including an equal one, so the
     * widened range takes the place of the ranges it swallowed.
     */
    private void removeCovered(List<Range2> ranges, Range2 candidate) {
        Iterator<Range2> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            if (candidate.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Same time-to-pixel mapping and playback-following offset as the other timeline renderers,
     * plus bottomOffset on y: with 1 dp lines, 2 dp spacing and a 2 dp offset, row 0 sits at
     * trackHeight - 3 + 2 = trackHeight - 1 dp.
     */
    private float[] computeLineCoords(long startTime, long endTime, int row) {
        float scaledStart = baselineTime + CellItemHelper.timestampUsConvertOffset(startTime);
        float scaledEnd = baselineTime + CellItemHelper.timestampUsConvertOffset(endTime);
        float currentOffset = offset;
        if (active) {
            currentOffset = CellItemHelper.timestampUsConvertOffset(MediaPlayerWrapper.getInstance().getCurrentPosition());
        }

        float segmentHeight = lineWidth + lineSpacing;
        float verticalOffset = trackHeight - segmentHeight * (row + 1) + bottomOffset;
        points[0] = scaledStart - currentOffset;
        points[1] = verticalOffset;
        points[2] = scaledEnd - currentOffset;
        points[3] = verticalOffset;
        // Lines wholly off screen horizontally, or with y outside (0, trackHeight), are rejected
        // with null.
        if (points[0] >= (float) viewWidth || points[2] <= 0.0F || points[1] <= 0.0F || points[3] >= trackHeight) {
            return null;
        }
        return this.points;
    }

    /**
     * Checks containment, not mere overlap: true only when some range fully holds the candidate.
     */
    private boolean overlapsAny(List<Range2> ranges, Range2 candidate) {
        for (int index = 0; index < ranges.size(); index++) {
            if (ranges.get(index).contains(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * row only sets the vertical position, and all ranges in one list share one color.
     */
    private void drawRanges(Canvas canvas, List<Range2> ranges, int row, int color) {
        if (ranges == null || ranges.size() == 0) {
            return;
        }
        for (int index = 0; index < ranges.size(); index++) {
            Range2 range = ranges.get(index);
            if (range == null) {
                continue;
            }
            float[] coords = computeLineCoords(range.lower, range.upper, row);
            if (coords != null) {
                linePaint.setColor(color);
                canvas.drawLine(coords[0], coords[1], coords[2], coords[3], linePaint);
            }
        }
    }

    /**
     * PipItem instances are left out because PiP clips are read from their own manager in
     * refreshRanges.
     */
    private List<GraphicItem> collectNonVideoItems() {
        List<GraphicItem> nonVideoItems = new ArrayList<>();
        List<GraphicItem> allItems = GraphicItemStore.getInstance(context).getItems();
        for (GraphicItem item : allItems) {
            if (!(item instanceof PipItem)) {
                nonVideoItems.add(item);
            }
        }
        return nonVideoItems;
    }

    /**
     * Returns null for an empty input but an empty list when every item is a watermark. The input
     * is copied before sorting, so the caller's list keeps its order. Sorted by start, the first
     * non-watermark item seeds the list and later items are merged in.
     */
    private List<Range2> buildRanges(List<? extends TimelineItem> timelineItems) {
        List<TimelineItem> sorted = new ArrayList(timelineItems);
        List<Range2> ranges = new ArrayList<>();
        if (sorted.size() == 0) {
            return null;
        }
        Collections.sort(sorted, (first, second) -> compareStartTime(first, second));
        for (int index = 0; index < sorted.size(); index++) {
            TimelineItem item = sorted.get(index);
            if (item instanceof WatermarkItem) {
                continue;
            }
            if (ranges.size() == 0) {
                ranges.add(new Range2(item.getSourceStart(), item.getSourceEnd()));
            } else {
                mergeRange(ranges, item);
            }
        }
        return ranges;
    }

    /**
     * Field names do not match their sources: clipRanges holds audio clips, audioRanges effect
     * clips, effectRanges PiP clips. draw picks rows and colors by field name.
     */
    private void refreshRanges() {
        itemRanges = buildRanges(collectNonVideoItems());
        clipRanges = buildRanges(AudioClipManager.getInstance(context).getClips());
        audioRanges = buildRanges(EffectClipManager.getInstance(context).getSortedClips());
        effectRanges = buildRanges(PipClipManager.getInstance(context).getClips());
        // The redraw is requested only after all four lists are replaced, so a draw never mixes
        // old and new sets.
        notifyChanged();
    }

    @Override
    public void onStart() {
        // Undoes the constructor's registrations; after this, history, selection and clip events
        // no longer rebuild the ranges.
        BackForwardManager.getInstance(context).removeListener(clipListener);
        GraphicItemStore.getInstance(context).removeItemListener(itemListener);
        MediaClipManager.getInstance(context).removeHistoryListener(audioListener);
    }

    @Override
    public void draw(Canvas canvas) {
        // Row 0 is the lowest line and each later row is drawn one row higher.
        canvas.save();
        canvas.clipRect(clipBounds);
        drawRanges(canvas, audioRanges, 0, audioColor);
        drawRanges(canvas, itemRanges, 1, itemColor);
        drawRanges(canvas, clipRanges, 2, clipColor);
        drawRanges(canvas, effectRanges, 3, effectColor);
        canvas.restore();
    }

    @Override
    public void resetBaseline() {
        // Only the width and clip are updated here; unlike refreshRanges, no redraw is requested.
        super.resetBaseline();
        viewWidth = DeviceUtils.getScreenWidth(context);
        clipBounds.set(0F, topPadding, viewWidth, trackHeight);
    }

}
