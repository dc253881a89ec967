/*
 * Draws four rows of colored segments, one row per item category, each segment a merged span of
 * item source times. refreshIntervals rebuilds the lists from four item sources whenever history,
 * timeline-item or entity callbacks fire; the constructor registers those callbacks and onReset
 * removes them. Building sorts items by source start and merges each with mergeIntervals; drawing
 * maps intervals to screen coordinates relative to the scroll offset or, while selected, the
 * playback position.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.clip.ClipChangeListener;
import app.editor.playback.HistoryListener;
import app.editor.playback.HistoryManager;
import app.editor.playback.HistoryState;
import app.util.DeviceUtils;
import app.util2.AppUtils;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.instashot.common.ClipManager;
import com.jalralin.instashot.common.ClipManager3;
import com.jalralin.instashot.common.EntityHandler;
import com.jalralin.instashot.common.PipClipManager;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.TrackViewItem;
import com.jalralin.track.seekbar.CellItemHelper;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TrackIntervalsView extends TrackViewItem {
    private final String tag = StringDecoder.decode("", "");
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth;
    /**
     * offset is a vertical shift added to every row; computeLinePoints declares a local horizontal
     * offset, hence this.offset there.
     */
    private float gap, offset;
    private float viewHeight, viewWidth;
    private final RectF clipRect = new RectF();
    /**
     * Shared result buffer of computeLinePoints, overwritten on each call.
     */
    private float[] linePoints = new float[4];
    private final int graphicColor = Color.parseColor(StringDecoder.decode("", ""));
    private final int audioColor = Color.parseColor(StringDecoder.decode("", ""));
    private final int photoColor = Color.parseColor(StringDecoder.decode("", ""));
    private final int effectColor = Color.parseColor(StringDecoder.decode("", ""));
    private float topPadding;

    /**
     * Null when a source has no items; drawIntervals treats null as nothing to draw.
     */
    private List<Interval> graphicIntervals;
    private List<Interval> audioIntervals;
    private List<Interval> photoIntervals;
    private List<Interval> effectIntervals;

    /**
     * Any history state added or removed triggers a full rebuild of all four lists.
     */
    private HistoryListener historyListener = new HistoryListener() {
        @Override
        public void onStateAdded(HistoryState state) {
            refreshIntervals();
        }

        @Override
        public void onStateRemoved(HistoryState state) {
            refreshIntervals();
        }
    };
    private ClipChangeListener graphicListener = new NoopListener() {
        @Override
        public void onItemChanged(TimelineItem item) {
            super.onItemChanged(item);
            refreshIntervals();
        }
    };
    /**
     * matches accepts every handler object, so every entity batch leads to a rebuild.
     */
    private EntityHandler entityHandler = new EntityHandler() {
        @Override
        public boolean matches(Object handler) {
            return true;
        }

        @Override
        public void handle(List<ClipItem> items) {
            refreshIntervals();
        }
    };

    public TrackIntervalsView(Context context) {
        super(context);

        this.viewWidth = DeviceUtils.getScreenWidth(context);
        this.viewHeight = dpToPx(context, 66);
        this.strokeWidth = dpToPx(context, 1);
        this.gap = dpToPx(context, 2);
        this.offset = dpToPx(context, 2);
        this.topPadding = AppUtils.dpToPx(context, 6);
        clipRect.set(0, topPadding, viewWidth, viewHeight);
        linePaint.setStrokeWidth(strokeWidth);

        // Paired with removal in onReset; until then these managers keep references to this view.
        HistoryManager.getInstance(mContext).addListener(historyListener);
        ItemManager.getInstance(mContext).addTimelineListener(graphicListener);
        TimelineManager.getInstance(mContext).addHandler(entityHandler);
        refreshIntervals();
    }

    /**
     * Span in source-time units; contains uses inclusive comparisons, so equal endpoints count as
     * covered.
     */
    static class Interval {
        public long start;
        public long end;

        Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * 判断是否包含另一个interval
         */
        boolean contains(Interval interval) {
            return this.start <= interval.start && this.end >= interval.end;
        }

        @Override
        public String toString() {
            return StringDecoder.decode("", "") + start + StringDecoder.decode("", "") + end + "}";
        }
    }

    /**
     * 对于一个item，尝试将它合并到已有区间中。
     * 需要分成几种情况：
     * 1. item与已有interval不共用区域，且未被已有interval包含，那么它需要作为一个新的interval
     * 2. item与已有interval部分重叠：
     *   - 超出当前interval的一侧与当前interval组成新的interval，并且
     *   - 删除被新interval包含的interval
     * 3. item包含了当前interval
     *   - 删除被它包含的interval，并添加新的interval
     */
    private <T extends TimelineItem> void mergeIntervals(List<Interval> intervals, T item) {
        // The loop reads the original list while edits go to this copy, so its indices stay valid
        // as intervals are added and removed.
        List<Interval> updated = new ArrayList<>(intervals);

        for (int i=0;i<intervals.size();i++) {
            Interval interval = intervals.get(i);

            // Disjoint from this interval: the item's span is added unless the copy already covers
            // it. Example: [[0,10],[20,30]] with item [25,40]: step 0 adds [25,40], step 1 builds
            // [20,40] and removeCovered drops [20,30] and [25,40], ending with [[0,10],[20,40]].
            if (item.getSourceEnd() < interval.start || item.getSourceStart() > interval.end) {
                // 不相交
                Interval newInterval = new Interval(item.getSourceStart(), item.getSourceEnd());
                if (!containsInterval(updated, newInterval)) {
                    updated.add(newInterval);
                }
            } else if (item.getSourceStart() < interval.start && item.getSourceEnd() > interval.end) {
                // item完全覆盖了当前interval
                Interval newInterval = new Interval(item.getSourceStart(), item.getSourceEnd());
                // Item strictly contains this interval: every interval inside the item's span is
                // removed before the span is added.
                removeCovered(updated, newInterval);
                updated.add(newInterval);
            } else {
                // 部分覆盖
                if (item.getSourceStart() < interval.start) {
                    // Overlap past the left side joins the item's start to this interval's end.
                    // Example: [[5,10]] with item [0,8] gives [0,10].
                    Interval newInterval = new Interval(item.getSourceStart(), interval.end);
                    removeCovered(updated, newInterval);
                    updated.add(newInterval);
                }

                if (item.getSourceEnd() > interval.end) {
                    // Overlap past the right side, e.g. [[0,10]] with item [5,20] gives [0,20]
                    // once [0,10] is removed as covered.
                    Interval newInterval = new Interval(interval.start, item.getSourceEnd());
                    removeCovered(updated, newInterval);
                    updated.add(newInterval);
                }
            }
        }

        // Cleared and refilled in place so the caller's list object sees the result.
        intervals.clear();

        // Sorted by start only; intervals that overlap without one containing the other are both
        // kept.
        Collections.sort(updated, (o1, o2) -> compareIntervalStarts(o1, o2));

        intervals.addAll(updated);
    }

    private static int compareItemStarts(TimelineItem item1, TimelineItem item2) {
        return Long.compare(item1.getSourceStart(), item2.getSourceStart());
    }

    private static int compareIntervalStarts(Interval interval1, Interval interval2) {
        return Long.compare(interval1.start, interval2.start);
    }

    private void removeCovered(List<Interval> intervals, Interval interval) {
        // Removal goes through the iterator, so the list changes during traversal without
        // ConcurrentModificationException.
        for (Iterator<Interval> iterator = intervals.iterator();iterator.hasNext();) {
            Interval tI = iterator.next();
            if (interval.contains(tI)) {
                iterator.remove();
            }
        }
    }

    /**
     * x comes from the times via CellItemHelper plus mDensity, minus the scroll offset, or the
     * playback position while selected.
     */
    private float[] computeLinePoints(long startUs, long endUs, int row) {
        float x0 = mDensity + CellItemHelper.timestampUsConvertOffset(startUs);
        float x1 = mDensity + CellItemHelper.timestampUsConvertOffset(endUs);

        float offset = mOffset;
        if (mSelected) {
            long mediaPlayerPos = MediaPlayerWrapper.getInstance().getCurrentPosition();
            offset = CellItemHelper.timestampUsConvertOffset(mediaPlayerPos);
        }
        // Example with 1dp = 2px: viewHeight 132, stroke 2, gap 4, offset 4; row 0 gives y 130,
        // row 3 gives 112.
        float y = viewHeight - (1 + row) * (strokeWidth + gap) + this.offset;

        linePoints[0] = x0 - offset;
        linePoints[1] = y;
        linePoints[2] = x1 - offset;
        linePoints[3] = y;

        // null means the segment is fully off screen horizontally or its row falls outside (0,
        // viewHeight).
        if (linePoints[0] >= viewWidth || linePoints[2] <= 0f || linePoints[1] <= 0f || linePoints[1] >= viewHeight) {
            return null;
        }
        return linePoints;
    }

    // 判断列表中是否已有interval包含给定的interval
    private boolean containsInterval(List<Interval> intervals, Interval interval) {
        for (int i=0;i<intervals.size();i++) {
            if (intervals.get(i).contains(interval)) {
                return true;
            }
        }
        return false;
    }

    private void drawIntervals(Canvas canvas, List<Interval> intervals, int row, int color) {
        // A null list comes from buildIntervals when its source was empty.
        if (intervals == null || intervals.size() == 0) {
            return;
        }

        for (int i=0;i<intervals.size();i++) {
            Interval interval = intervals.get(i);
            if (interval == null) {
                continue;
            }
            float[] points = computeLinePoints(interval.start, interval.end, row);
            if (points == null) {
                continue;
            }
            // The shared buffer is drawn before the next interval overwrites it.
            linePaint.setColor(color);
            canvas.drawLine(points[0], points[1], points[2], points[3], linePaint);
        }
    }

    private List<GraphicItem> collectGraphicItems() {
        List<GraphicItem> retval = new ArrayList<>();
        List<GraphicItem> graphicItems = ItemManager.getInstance(mContext).getItems();
        for (int i=0;i<graphicItems.size();i++) {
            // PipItem entries are left out of the graphic row.
            if (graphicItems.get(i) instanceof PipItem) {
                continue;
            }
            retval.add(graphicItems.get(i));
        }
        return retval;
    }

    private List<Interval> buildIntervals(List<? extends TimelineItem> list) {
        // Copied so sorting does not reorder the source manager's list.
        List<TimelineItem> clipItems = new ArrayList<>(list);
        List<Interval> intervals = new ArrayList<>();

        // Empty input yields null; if every item is skipped below, an empty list is returned
        // instead.
        if (clipItems.size() == 0) {
            return null;
        }
        // Sorting by source start means merges see items in ascending start order.
        Collections.sort(clipItems, (o1, o2) -> compareItemStarts(o1, o2));
        for (int i=0;i<clipItems.size();i++) {
            TimelineItem clipItem = clipItems.get(i);
            // ImageItem3 items never contribute intervals.
            if (clipItem instanceof ImageItem3) {
                continue;
            }
            if (intervals.size() == 0) {
                intervals.add(new Interval(clipItem.getSourceStart(), clipItem.getSourceEnd()));
            } else {
                mergeIntervals(intervals, clipItem);
            }
        }

        return intervals;
    }

    // 更新这四个列表
    private void refreshIntervals() {
        // Each call replaces all four lists, then notifies listeners so the view redraws.
        graphicIntervals = buildIntervals(collectGraphicItems());
        audioIntervals = buildIntervals(ClipManager.getInstance(mContext).getSortedClips());
        photoIntervals = buildIntervals(ClipManager3.getInstance(mContext).getSortedItems());
        effectIntervals = buildIntervals(PipClipManager.getInstance(mContext).getItemsCopy());

        notifyListener();
    }

    @Override
    public void onReset() {
        // Undoes the three registrations made in the constructor.
        HistoryManager.getInstance(mContext).removeListener(historyListener);
        ItemManager.getInstance(mContext).removeTimelineListener(graphicListener);
        TimelineManager.getInstance(mContext).removeHandler(entityHandler);
    }

    /**
     * 在第0行，绘制图片片段
     * 在第1行，绘制贴纸片段
     * 在第2行，绘制音频片段
     * 在第3行，绘制画中画视频片段
     */
    @Override
    public void draw(Canvas canvas) {
        // Drawing is clipped to the band from topPadding to viewHeight.
        canvas.save();
        canvas.clipRect(clipRect);

        drawIntervals(canvas, photoIntervals, 0, photoColor);
        drawIntervals(canvas, graphicIntervals, 1, graphicColor);
        drawIntervals(canvas, audioIntervals, 2, audioColor);
        drawIntervals(canvas, effectIntervals, 3, effectColor);

        canvas.restore();
    }

    @Override
    public void updateDensity() {
        super.updateDensity();

        // Only the width is re-read; the clip band keeps the stored height and top padding.
        this.viewWidth = DeviceUtils.getScreenWidth(mContext);

        clipRect.set(0, topPadding, viewWidth, viewHeight);
    }
}
