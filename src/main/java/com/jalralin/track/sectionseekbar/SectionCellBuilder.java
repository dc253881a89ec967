/*
 * Turns a clip and a cell range into the CellItem list for a thumbnail row. The setters fill in
 * scale, size and range in builder style. getCells then makes one item per cell from the range
 * given to setInfo, or from a range derived from the clip when none was set. Each item carries a
 * playback timestamp, a start fraction, a fill ratio and a fixed or computed width.
 */
package com.jalralin.track.sectionseekbar;

import strings.StringDecoder;
import app.timeline3.CellItem;
import app.timeline3.CellRange;
import app.util.AppLog;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.List;

class SectionCellBuilder {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * This is one list instance that every getCells call clears and refills, so earlier holders of
     * it see it change.
     */
    private List<CellItem> cells;
    private CellRange info;
    private long duration;
    private int color;
    private int cellWidth;
    private final VideoClip2 clip;
    private float pixelsPerUs;

    public SectionCellBuilder(VideoClip2 clip) {
        this.clip = clip;
    }

    private CellRange createInfo() {
        CellRange range = new CellRange();
        if (clip == null) {
            return range;
        }
        long defaultDuration = getDefaultDuration();
        float count = CellItemHelper.calculateCellCount(clip.getTimelineDuration());
        float startCell = 0L / (float) defaultDuration;
        // The end is shortened by half the overlap time. For example, a duration of 10,000,000
        // with an overlap of 2,000,000 and 1,000,000 per cell ends at cell 9.
        float endCell = (clip.getTimelineDuration() - clip.getOverlapInfo().getEffectiveTimeUs() / 2f) / defaultDuration;
        long timestampPerCell = defaultDuration;
        range.cellCount = count;
        range.startCell = startCell;
        range.endCell = endCell;
        range.timestampPerCell = timestampPerCell;
        return range;
    }

    private CellItem createCell(VideoClip2 clip, long durationUs, float startColum, float startCell, float endCell, long timestampPerCell) {
        //本帧相对于持续时期
        long timeStamp = clip.toPlaybackTime((long) (timestampPerCell * Math.floor(startColum)));
        long timestamp = durationUs + timeStamp;
        //帧内比例
        float ratio = (float) (endCell - Math.floor(endCell));
        float fraction;
        // Only the leading partial cell, whose column equals startCell within 0.001, gets a start
        // fraction; startCell 0.15 gives 0.15, and loop cells get 0.
        if (Math.abs(startColum - startCell) <= 0.001f) {
            fraction = (float) (startColum - Math.floor(startColum));
        } else {
            fraction = 0.0f;
        }
        //中间帧，始终为 1
        if (Math.floor(endCell) > Math.floor(startColum)) {
            ratio = 1f;
        }
        String label = String.format(StringDecoder.decode("", ""), (int) Math.floor(startColum));
        return new CellItem()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setColor(this.color == 0 ? TrackSizes.getHandleHeight() : this.color)
                .setIndex(this.cellWidth == 0 ? Math.round(CellItemHelper.calculateCellWidthByRatio(fraction, ratio)) : this.cellWidth)
                .setFraction(fraction)
                .setRatio(ratio)
                .setLabel(label);
    }

    private long getDefaultDuration() {
        return pixelsToDuration(TrackSizes.getItemMinWidth());
    }

    private void fillCells(CellRange range) {
        if (cells == null) {
            cells = new ArrayList<>();
        } else {
            cells.clear();
        }
        // A null or empty range logs and leaves the cleared list empty, as when the clip is null.
        if (range == null || range.cellCount <= 0) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        // (0, 1, 2, 3, 4, 5)
        // (0.15 ~ 2.15)
        float startColum = range.startCell;   //帧的开头 range 0.15
        float endColum = range.endCell;  //底部 2.15
        long durationUs = range.durationUs;
        // A fractional start gets its own partial cell first. The loop then adds each whole column
        // from ceil(startCell) while it stays below endCell, so a range of 0 to 7.58 yields cells
        // 0 through 7.
        if (startColum - Math.floor(startColum) != 0) {
            // Clip start time
            cells.add(createCell(clip, durationUs, startColum, startColum, endColum, range.timestampPerCell));
        }
        //中间
        for (float flag = (float) Math.ceil(startColum); flag < endColum; flag++) {
            cells.add(createCell(clip, durationUs, flag, startColum, endColum, range.timestampPerCell));
        }
    }

    private void refreshCells() {
        info = createInfo();
        fillCells(info);
    }

    public long getDuration() {
        return duration;
    }

    public long pixelsToDuration(float width) {
        // 每个px 所对应的时长
        return (long) (width * 1000.0F * 1000.0F / pixelsPerUs);
    }

    public List<CellItem> getCells() {
        if (info == null) {
            // Without setInfo, the range is built from the clip once and kept, and later calls
            // reuse it.
            refreshCells();
        } else {
            fillCells(info);
        }
        return cells;
    }

    public SectionCellBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public SectionCellBuilder setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
        return this;
    }

    public SectionCellBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public SectionCellBuilder setInfo(CellRange range) {
        if (range != null) {
            this.info = range;
        }
        return this;
    }

    public SectionCellBuilder setPixelsPerUs(float pixelsPerUs) {
        this.pixelsPerUs = pixelsPerUs;
        return this;
    }
}
