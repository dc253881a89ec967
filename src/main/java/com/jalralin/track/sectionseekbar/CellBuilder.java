/*
 * Turns a video clip's timeline span into a list of thumbnail cells. On the first getCells call
 * with no range supplied, it derives a FrameRange from the clip's duration and a cell duration
 * computed from the timeline height and unitWidth. It then walks that range, building one CellInfo
 * per frame slot, with a partial cell first when the start is fractional. Because the range is
 * cached after that first call, the with-setters that affect it must be called before getCells.
 */
package com.jalralin.track.sectionseekbar;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.List;

import app.timeline.cell2.CellInfo;
import app.timeline.cell2.FrameRange;
import app.util.Logger;

class CellBuilder {

    private final VideoClip clip;

    // Custom params
    private long duration;
    private int trackColor;
    private int cellWidth;
    private float unitWidth;

    private FrameRange frameRange;

    private List<CellInfo> cells;

    public CellBuilder(VideoClip clip) {
        this.clip = clip;
    }

    /**
     * Start frame is always 0, and end frame is the clip's timeline duration minus half the
     * overlap's valid duration, divided by the cell duration; for example, a 3,400,000 span with
     * 1,000,000 cells gives endFrame 3.4. A null clip returns a fresh FrameRange with nothing set.
     */
    private FrameRange createFrameRange() {
        FrameRange frameRange = new FrameRange();

        if (clip == null) {
            return frameRange;
        }

        long duration = getCellDuration();

        // Calculate total frame count
        float frameCount = CellItemHelper.calculateCellCount(clip.getTimelineDuration());

        // Calculate frame ranges
        long start = 0;
        float end = clip.getTimelineDuration() - clip.getOverlapInfo().getValidDurationUs() / 2.0f;

        frameRange.frameCount = frameCount;
        frameRange.startFrame = (float) start / duration;
        frameRange.endFrame = end / duration;
        frameRange.frameInterval = duration;

        return frameRange;
    }

    /**
     * The whole-slot offset of the frame is converted to play time by the clip, then shifted by
     * the range's start timestamp. startRatio is the fractional part only for the cell at
     * startFrame. endRatio is 1 for every slot before the last and the fractional part of endFrame
     * for the last, so with endFrame 3.4, frames 0 to 2 get 1 and frame 3 gets 0.4.
     */
    private CellInfo buildCell(VideoClip clip, long initializeTimestamp, float frame, float startFrame, float endFrame, long frameDuration) {

        // Calculate exactly timestamp value at this frame
        long timestamp;
        timestamp = clip.toPlayTime((long) (frameDuration * Math.floor(frame)));
        timestamp += initializeTimestamp;

        // Calculate exactly ratio at this frame
        float startRatio = 0f;
        float endRatio = (float) (endFrame - Math.floor(endFrame)); // Ex: endFrame=1.4 => endRatio=0.4

        if (Math.abs(frame - startFrame) <= 0.001f) { // Cause of the precision of value, this approximation is enough
            startRatio = (float) (frame - Math.floor(frame)); // Ex: startFrame=1.4 => startRatio=0.4
        }

        if (Math.floor(endFrame) > Math.floor(frame)) {
            endRatio = 1f;
        }

        // Wrap at the specified ratio to convert into real display width (in pixel)
        int displayWidth = cellWidth != 0 ? cellWidth : Math.round(CellItemHelper.calculateCellWidthByRatio(startRatio, endRatio));

        return new CellInfo()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setHeight(trackColor != 0 ? trackColor : TrackDimens.getIconSize())
                .setWidth(displayWidth)
                .setStartRatio(startRatio)
                .setEndRatio(endRatio)
                .setLabel(String.format("%d", (int) Math.floor(frame)));
    }

    /**
     * The cell duration is the time matching a width equal to the timeline height.
     */
    private long getCellDuration() {
        return toDuration(TrackDimens.getTimelineHeight());
    }

    /**
     * The same list is reused and cleared, so a list returned earlier is refilled in place; an
     * invalid range leaves it empty.
     */
    private void buildCells(FrameRange frameRange) {
        if (cells == null) {
            cells = new ArrayList<>();
        } else {
            cells.clear();
        }

        if (frameRange == null || frameRange.frameCount <= 0) {
            Logger.error("CellBuilder", "retrieve cell failed: frameRange = null or frameCount <= 0");
            return;
        }

        float startFrame = frameRange.startFrame;
        float endFrame = frameRange.endFrame;
        long startTimestamp = frameRange.startTimeStamp;

        // Partial first frame
        if (startFrame - Math.floor(startFrame) != 0) {
            cells.add(
                    buildCell(clip, startTimestamp, startFrame, startFrame, endFrame, frameRange.frameInterval)
            );
        }

        // Whole frames up to endFrame
        float frame = (float) Math.ceil(startFrame);
        while (frame < endFrame) {
            CellInfo cellInfo = buildCell(clip, startTimestamp, frame, startFrame, endFrame, frameRange.frameInterval);

            cells.add(cellInfo);
            frame = frame + 1f;
        }
    }

    private void updateCells() {
        this.frameRange = createFrameRange();

        buildCells(frameRange);
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Scales width by one million and divides by unitWidth; width 50 with unitWidth 100 gives
     * 500000.
     */
    public long toDuration(float width) {
        return (long) (width * 1000f * 1000f / unitWidth);
    }

    /**
     * Only the first call derives a range; later calls rebuild from the cached or supplied range,
     * so later changes to unitWidth do not move its bounds.
     */
    public List<CellInfo> getCells() {
        if (frameRange == null) {
            updateCells();
        } else {
            buildCells(frameRange);
        }

        return cells;
    }

    // Builder apis

    public CellBuilder withColor(int color) {
        this.trackColor = color;
        return this;
    }

    public CellBuilder withWidth(int width) {
        this.cellWidth = width;
        return this;
    }

    public CellBuilder withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * A null argument is ignored, keeping any earlier range.
     */
    public CellBuilder withFrameRange(FrameRange frameRange) {
        if (frameRange != null) {
            this.frameRange = frameRange;
        }

        return this;
    }

    public CellBuilder withUnitWidth(float unitWidth) {
        this.unitWidth = unitWidth;
        return this;
    }
}
