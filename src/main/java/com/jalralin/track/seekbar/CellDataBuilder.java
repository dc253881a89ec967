/*
 * Builds the flat cell list the seek bar shows and maps timeline timestamps to positions in it.
 * buildCellInfos gets the clips from TimelineManager and splits each into cells measured in units
 * of one minimum-width thumbnail. It wraps them with a head cell and a tail cell and records in
 * clipMap the first and last cell index of each clip, with key -1 for the head and the clip count
 * for the tail. Lookups shift a timestamp back by half the previous clip's overlap before
 * searching that list, and getCellTimestamp adds the same half back.
 */
package com.jalralin.track.seekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.timeline2.ClipItem;
import app.timeline2.TimelineData;
import app.util.AppLog;
import app.util.DensityUtils;

import com.jalralin.instashot.common.ClipListener;
import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;

import geometry.IntSize;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import slideshow.videomaker.music.photoslideshow.R;

public class CellDataBuilder {
    private final String logTag = StringDecoder.decode(
            "", 
            "");
    private boolean hasPendingUpdate = false;
    private TimelineManager timelineManager;

    CellDataBuilder(Context context) {
        this.timelineManager = TimelineManager.getInstance(context);
    }

    /**
     * Returns {cell index, pixel offset inside that cell, pixel offset from the start of the whole
     * list}, or null when the data, the index or its clipMap range is missing or anything throws.
     * Example at 60 px per second: cells before the clip total 300 px, the match is the clip's
     * second cell after a 90 px first cell, and the timestamp lies 0.5 s into it. That gives
     * {index, 30, 420}.
     */
    private int[] locateCell(TimelineData timelineData, List<VideoClipItem> videoClipItemList,
            int index, long timestamp) {
        if (timelineData == null || timelineData.clips == null
                || timelineData.clipMap == null || index < 0
                || index >= videoClipItemList.size()) {
            AppLog.error(logTag, StringDecoder.decode("", "")
                    + index + StringDecoder.decode("", ""));
            return null;
        }
        int cellNum = 0;
        try {
            List<Integer> clipIndex = timelineData.clipMap.get(index);
            if (clipIndex == null || clipIndex.size() < 2) {
                return null;
            }
            int position = 0;
            // Sums the widths of every cell before the clip's first cell, head cell included.
            for (ClipItem clipItem : timelineData.clips) {
                if (position >= clipIndex.get(0))
                    break;
                cellNum += clipItem.width;
                position += 1;
            }
            int cellIndex = clipIndex.get(0);
            while (true) {
                // no cell of this clip contains the timestamp
                if (cellIndex > clipIndex.get(1)) {
                    cellIndex = -1;
                    break;
                }
                ClipItem clipItem = timelineData.clips.get(cellIndex);
                // A cell's time span ends where the next cell starts, so index + 1 is read even
                // for the clip's last cell. That neighbour is the next clip's first cell or the
                // tail cell.
                ClipItem nextClipItem = timelineData.clips.get(cellIndex + 1);
                if (clipItem != null && nextClipItem != null && !clipItem.isPlaceholder()) {
                    long startTs = getCellStartTime(clipItem);
                    long endTs = getCellStartTime(nextClipItem);
                    if (timestamp >= startTs && timestamp < endTs) {
                        break;
                    }
                    cellNum += clipItem.width;
                }
                cellIndex += 1;
            }
            // If no span matched but the timestamp is at or past the start of the clip's last
            // cell, the last cell is chosen and its width is taken out of cellNum. Otherwise
            // cellIndex stays -1, the list lookup below throws, and the catch returns null.
            if (cellIndex < 0) {
                ClipItem clipItem = timelineData.clips.get(clipIndex.get(1));

                if (clipItem != null && timestamp >= getCellStartTime(clipItem)) {
                    cellIndex = clipIndex.get(1);
                    cellNum -= clipItem.width;
                }
            }
            ClipItem clipItem = timelineData.clips.get(cellIndex);
            if (clipItem == null) {
                return null;
            }

            long durationUs = timestamp - getCellStartTime(clipItem);
            int p = (int) CellItemHelper.timestampUsConvertOffset(durationUs);

            return new int[]{cellIndex, p, cellNum += p};
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The tail cell is half a screen wide and starts at the last clip's length (its end time minus
     * its start time). With no clips, it starts at 0 with clipIndex -1.
     */
    private ClipItem createTailCell(List<VideoClipItem> videoClipItemList) {
        long endTs = 0;
        int size = videoClipItemList.size();
        if (size > 0) {

            VideoClipItem clip = videoClipItemList.get(size - 1);
            endTs = clip.getTimeAtFraction(1.0F) - clip.getStartTime();
        }
        ClipItem item = new ClipItem();
        item.width = (int) TrackSizes.getHalfScreenWidth();

        item.height = TrackSizes.getRowHeaderWidth();

        item.startUs = endTs;
        item.clipIndex = size - 1;
        return item;
    }

    /**
     * The head cell is TrackSizes.getScreenCenterX() pixels wide and starts at time 0.
     */
    private ClipItem createHeadCell() {
        ClipItem clipItem = new ClipItem();
        clipItem.width = (int) TrackSizes.getScreenCenterX();
        clipItem.height = TrackSizes.getRowHeaderWidth();
        clipItem.startUs = 0;
        clipItem.clipIndex = 0;
        return clipItem;
    }

    /**
     * A negative timestamp, as adjustTimestampForClip can produce near a clip's start, is moved
     * into the previous clip. It becomes the end of that clip's last cell (start plus width
     * converted to time) plus the negative amount. Example at 60 px per second: a last cell
     * starting at 4,000,000 us with width 60 px and a timestamp of -200,000 us give {index - 1,
     * 4,800,000}. Without a range for index - 1, or on error, the input comes back unchanged.
     */
    private long[] normalizePosition(TimelineData timelineData, int index, long timestamp) {
        if (timestamp < 0) {
            try {
                List<Integer> indices = timelineData.clipMap.get(index - 1);
                if (indices == null || indices.size() < 2) {
                    return new long[]{index, timestamp};
                }
                ClipItem clipItem = timelineData.clips.get(indices.get(indices.size() - 1));
                if (clipItem != null) {
                    long offsetUs = CellItemHelper.offsetConvertTimestampUs(clipItem.width);
                    timestamp = offsetUs + getCellStartTime(clipItem) + timestamp;
                    index -= 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return new long[]{index, timestamp};
    }

    /**
     * Cells sit on a grid where one unit is one minimum-width thumbnail, and cellRatio1 to
     * cellRatio2 is the clip's visible span on it. Example with 2.4 and 5.7: a partial cell at 2.4
     * (fractions 0.4 to 1.0), full cells at 3 and 4, and a partial cell at 5 (0 to 0.7). Their
     * widths are 0.6, 1, 1 and 0.7 times the minimum width.
     */
    private List<ClipItem> createCellsForClip(VideoClipItem clip, int index, int totalClips,
            int selectedIndex) {

        List<ClipItem> cells = new ArrayList<>();
        List<Float> ratios = computeCellRatios(clip, index, selectedIndex);
        // computeCellRatios always returns six values; the size check guards the index reads
        // below.
        if (ratios == null || ratios.size() < 6) return cells;

        float cellPixels = ratios.get(1) - ratios.get(0);
        float cellRatio1 = ratios.get(2);
        float cellRatio2 = ratios.get(3);
        float clipRatio1 = ratios.get(4);
        float clipRatio2 = ratios.get(5);

        if (cellPixels <= 0){
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return cells;
        }

        if (index == -1 || totalClips <= 0) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return cells;
        }

        if (cellRatio1 - Math.floor(cellRatio1) != 0.0) {
            cells.add(createCell(clip, index, cellRatio1, cellRatio1, cellRatio2, clipRatio1,
                    clipRatio2, cellPixels));
        }
        for (float f = (float) Math.ceil(cellRatio1); f < cellRatio2; f += 1.0F) {
            cells.add(createCell(clip, index, f, cellRatio1, cellRatio2, clipRatio1,
                    clipRatio2, cellPixels));
        }

        // Every clip but the last reserves dividerWidth pixels at its end through cell offsets,
        // normally on its last cell. When that cell is narrower than the divider and has a
        // predecessor, it takes its own width and the cell before it takes the rest. Example: a 4
        // px divider and a 3 px last cell give offsets 3 and 1.
        if (totalClips > 1 && index < totalClips - 1) {
            float dividerWidth = TrackSizes.getDividerWidth();
            int size = cells.size();
            ClipItem last = size > 0 ? cells.get(size - 1) : null;
            ClipItem second = size > 1 ? cells.get(size - 2) : null;

            if (last != null && (second == null || last.width >= dividerWidth)) {
                last.offset = dividerWidth;
            }
            if (last != null && last.width < dividerWidth && second != null) {
                last.offset = last.width;
                second.offset = (dividerWidth - last.width);
            }
        }

        return cells;
    }

    /**
     * leftOffset becomes each cell's position in the flat list, the same indices clipMap stores
     * and createCellPosition reports.
     */
    private void reindexCells(List<ClipItem> cells) {
        int idx = 0;
        for (ClipItem item : cells) {
            item.leftOffset = idx++;
        }
    }

    /**
     * Subtracts half of the previous clip's effective overlap time, matching the half-overlap
     * shift computeCellRatios applies to startRatio. getCellTimestamp adds the same half back.
     */
    private long adjustTimestampForClip(int index, long timestamp) {
        VideoClip2 videoClip = timelineManager.getClip(index - 1);
        if (videoClip != null) {
            double halfOverlapUs = videoClip.getOverlapInfo().getEffectiveTimeUs() / 2.0;
            timestamp = (long) (timestamp - halfOverlapUs);
        }
        return timestamp;
    }

    /**
     * offsetX is the pixel position of the adjusted timestamp. The scan walks cells of this clip
     * and the next, skipping placeholders, and adds widths to accumulatedWidth until
     * getRemaining() minus a cell's width is at most 1 px. That cell and its leftOffset become the
     * result; if none qualifies, pos.cell is not assigned.
     */
    CellPosition createCellPosition(List<ClipItem> cells, int index, long timestamp) {
        CellPosition pos = new CellPosition();
        pos.screenCenterX = (int) TrackSizes.getScreenCenterX();
        pos.clipIndex = index;
        pos.timeUs = timestamp;
        pos.offsetX = CellItemHelper.timestampUsConvertOffset(
                adjustTimestampForClip(index, timestamp));

        for (ClipItem cell : cells) {
            if (cell.isPlaceholder()) continue;
            if (cell.clipIndex != index && cell.clipIndex != index + 1) continue;

            if (pos.getRemaining() - cell.width <= 1.0) {
                pos.leftOffset = cell.leftOffset;
                pos.cell = cell;
                break;
            } else {
                pos.accumulatedWidth += cell.width;
            }
        }
        return pos;
    }

    /**
     * Order matters: the overlap shift can make the timestamp negative, and normalizePosition must
     * then move it into the previous clip before locateCell searches.
     */
    int[] locateCellIndex(TimelineData timelineData, int index, long timestamp) {

        timestamp = adjustTimestampForClip(index, timestamp);
        long[] positions = normalizePosition(timelineData, index, timestamp);
        List<VideoClipItem> videoClipItemList = timelineManager.getClips();
        return locateCell(timelineData, videoClipItemList, (int) positions[0], positions[1]);
    }

    /**
     * Turns a time inside clip index into a timeline time by adding the clip's start offset. For
     * index -1 the time is returned unchanged, though getStartOffset is still called with it.
     */
    long getTimestampWithOffset(int index, long timestamp) {
        long clipStart = timelineManager.getStartOffset(index);
        if (index != -1) {
            timestamp += clipStart;
        }
        return timestamp;
    }

    /**
     * startTime and endTime are the fractions of one grid unit the cell covers, and width is their
     * difference times the minimum width, rounded. Only the cell at cellRatio1 can start mid-unit,
     * and only the cell in the unit holding cellRatio2 can end before 1. endUs receives the time
     * mapped at floor(cellPixel), and startUs receives the clip-relative time at startRatio.
     */
    public ClipItem createCell(VideoClipItem clip, int index, float cellPixel, float cellRatio1,
            float cellRatio2, float clipRatio1, float clipRatio2, float cellPixels){
        long startUs = clip.mapFractionToTime(
                    (float) ((Math.floor(cellPixel) - clipRatio1) / (clipRatio2 - clipRatio1)));
        float startRatio = (cellPixel - cellRatio1) / (clipRatio2 - clipRatio1);
        long endUs = clip.getTimeAtFraction(startRatio) - clip.getStartTime();
        ClipItem cell = new ClipItem();
        cell.clipIndex = index;
        cell.endUs = startUs;
        cell.startUs = endUs;
        cell.height = TrackSizes.getHandleHeight();
        cell.clip = clip;
        cell.pixelOffset = cellPixel;
        cell.baseTime = startRatio;
        cell.scale = (clipRatio2 - clipRatio1);
        // 计算cellStartTime，cellEndTime
        cell.startTime = (cellPixel == cellRatio1) ? (float) (cellPixel - Math.floor(cellPixel)) : 0.0f;
        cell.endTime = (Math.floor(cellRatio2) > Math.floor(cellPixel)) ? 1.0f : (float) (cellRatio2 - Math.floor(cellRatio2));
        cell.width = Math.round(CellItemHelper.calculateCellWidthByRatio(cell.startTime, cell.endTime));
        return cell;
    }

    /**
     * Returns six values in grid units, where one unit is the time one minimum-width cell covers:
     * 0, the source duration, the visible start and end, and the untrimmed start and end. The
     * visible span trims half the previous clip's overlap at the start and half this clip's
     * overlap at the end. Near a selected clip, the selected one keeps its untrimmed span, the one
     * before it loses its whole overlap at the end, and the one after it starts a whole previous
     * overlap later. Example: 500,000 us per unit and a 1,000,000 us previous overlap move
     * startRatio one unit right.
     */
    public List<Float> computeCellRatios(VideoClipItem clip, int index, int selectedIndex) {
        List<Float> ratios = new ArrayList<>();
        long timePerPixel = CellItemHelper.getPerBitmapWidthConvertTimestamp();
        float sourceDuration = (clip.getSourceDuration() * 1.0f);
        float totalDuration = timePerPixel;
        float clipRatio1 = sourceDuration / totalDuration;
        float clipRatio2 = 0.0f;
        VideoClip2 previousClip = timelineManager.getClip(index - 1);

        long startPosition = clip.getCurveTime(clip.getTransitionProgress());
        long timelineDuration = clip.getTimelineDuration();
        long endPosition = timelineDuration + startPosition;

        float startRatio = (startPosition * 1.0f) / totalDuration;
        float t1 = startRatio;
        float t1B = (endPosition * 1.0f) / totalDuration;
        if (previousClip != null) {
            float halfOverlap = previousClip.getOverlapInfo().getEffectiveTimeUs() / 2.0f;
            startRatio = t1 + halfOverlap / totalDuration;
        }

        float halfOverlap = clip.getOverlapInfo().getEffectiveTimeUs() / 2.0f;
        float endRatio = (endPosition - halfOverlap) / totalDuration;
        if (selectedIndex >= 0 && timelineManager.getClip(selectedIndex) != null) {
            if (index == selectedIndex) {

                startRatio = t1;
                endRatio = t1B;
            } else {

                if (index == selectedIndex - 1) {
                    endRatio = (endPosition - clip.getOverlapInfo().getEffectiveTimeUs()) * 1.0f
                            / totalDuration;
                } else if (index == selectedIndex + 1) {
                    startRatio = (previousClip != null
                            ? startPosition + previousClip.getOverlapInfo().getEffectiveTimeUs()
                            : startPosition) * 1.0f / totalDuration;
                }
            }
        }
        ratios.add(clipRatio2);
        ratios.add(clipRatio1);
        ratios.add(startRatio);
        ratios.add(endRatio);
        ratios.add(t1);
        ratios.add(t1B);
        return ratios;
    }

    /**
     * Rounding cell widths loses fractions, so the exact expected width is compared with the sum
     * of rounded widths; the expected width is the cell count from the clip length times the
     * minimum width. When the gap is over 1 px, its whole pixels go to the clip's last cell and
     * only the fraction carries on. Example: 250.7 expected against 248 summed adds 2 px and
     * carries 0.7. At 1 px or less, both totals keep growing into the next clip.
     */
    public TimelineData buildCellInfos(int selectedIndex) {
        TimelineData data = new TimelineData();
        Map<Integer, List<Integer>> clipMap = new TreeMap<>();
        List<VideoClipItem> clips = timelineManager.getClips();
        List<ClipItem> cells = new ArrayList<>();

        cells.add(createHeadCell());

        List<Integer> headRange = new ArrayList<>();
        headRange.add(0);
        headRange.add(0);
        clipMap.put(-1, headRange);

        int totalClips = clips.size();
        // Starts at 1 because the head cell holds index 0.
        int cellLeftOffset = 1;

        float accumulatedPx = 0.0f; // 总像素
        int calculatedPx = 0; // 已经精准计算过的像素

        for (int i = 0; i < totalClips; i++) {
            VideoClipItem clip = clips.get(i);
            accumulatedPx += CellItemHelper.calculateCellCount(timelineManager.getClipLength(i))
                    * TrackSizes.getItemMinWidth();

            List<ClipItem> clipCells = createCellsForClip(clip, i, totalClips, selectedIndex);
            for (ClipItem cell : clipCells) {
                calculatedPx += cell.width;
            }
            float remainingPx = accumulatedPx - calculatedPx;
            if (remainingPx > 1.0F) {
                if (!clipCells.isEmpty()) {
                    ClipItem lastCell = clipCells.get(clipCells.size() - 1);
                    lastCell.width += Math.floor(remainingPx);
                }
                accumulatedPx = remainingPx - (float) Math.floor(remainingPx);
                calculatedPx = 0;
            }
            cells.addAll(clipCells);

            List<Integer> range = new ArrayList<>();
            range.add(cellLeftOffset);
            // A clip that yields no cells gets a range whose end is below its start.
            range.add(cellLeftOffset + clipCells.size() - 1);
            clipMap.put(i, range);

            cellLeftOffset += clipCells.size();
        }

        cells.add(createTailCell(clips));

        List<Integer> tailRange = new ArrayList<>();
        tailRange.add(cellLeftOffset);
        tailRange.add(cellLeftOffset);
        clipMap.put(clips.size(), tailRange);

        data.clips = cells;
        data.clipMap = clipMap;
        reindexCells(cells);
        return data;
    }

    /**
     * Sizes are converted from dp for the current display; color -1 is opaque white as an ARGB
     * int.
     */
    CellStyle createStyle(Context context) {
        CellStyle style = new CellStyle();
        style.setColor(-1);
        style.frameIntervalMicros = -1;
        style.thinLine = DensityUtils.dpToPx(context, 2.0F);
        style.startOffset = 0;
        style.centerOffset = new IntSize(DensityUtils.dpToPx(context, 25.0F),
                DensityUtils.dpToPx(context, 36.0F));
        style.smallGap = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.a8d),
                ContextCompat.getDrawable(context, R.drawable.a8e), 
                ContextCompat.getDrawable(context, R.drawable.a12), 
                ContextCompat.getDrawable(context, R.drawable.a1o), 
                ContextCompat.getDrawable(context,
                        R.drawable.a1g),
                ContextCompat.getDrawable(context, R.drawable.a8c), 
                ContextCompat.getDrawable(context, R.drawable.a8c) 
        };
        return style;
    }

    public long getCellStartTime(ClipItem item) {
        if (item == null) {
            return 0L;
        }
        if (item.isPlaceholder())
            return 0L;
        else
            return item.startUs;
    }

    /**
     * Listeners are held by the TimelineManager instance from getInstance, not by this builder.
     */
    public void addClipListener(@NonNull ClipListener listener) {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        timelineManager.addClipListener(listener);
    }

    /**
     * Reverses adjustTimestampForClip: the time at the given position inside the cell plus half of
     * the preceding clip's effective overlap, truncated through float.
     */
    long getCellTimestamp(ClipItem clipCell, int position) {
        float time = clipCell.timeAt(position);
        VideoClip2 clip = timelineManager.getClip(clipCell.clipIndex - 1);
        if (clip != null) {
            double overlap = clip.getOverlapInfo().getEffectiveTimeUs() / 2.0;
            return (long) (float) (time + overlap);
        } else {
            return (long) time;
        }
    }

    public void removeClipListener(@NonNull ClipListener listener) {
        AppLog.error(logTag, StringDecoder.decode("", ""));
        timelineManager.removeClipListener(listener);
    }
}
