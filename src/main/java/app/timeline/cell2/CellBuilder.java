/*
 * Turns a picture-in-picture clip's visible time window into a list of CellInfo thumbnail cells
 * and tracks which cells dropped out between loads. loadCells picks one of two FrameRange builders
 * based on CellStyle.useCachedBuilder. Both divide timestamps by the per-cell time step to get
 * fractional frame indices, and buildCells walks those indices to create whole or partial cells.
 * replaceCells is meant to follow each load: it compares the new list with the previous one by
 * key, clears the bitmaps of cells that vanished and collects them for getRemovedCells. The three
 * lists are reused across calls, so callers get the same list objects back each time.
 */
package app.timeline.cell2;

import android.text.TextUtils;

import app.timeline.DebugLog;
import app.util.Logger;

import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.List;

class CellBuilder {
    private final PipItem pipItem;

    /**
     * Last range built; in cached mode the first range computed here fixes the frame interval and
     * count for later calls, and release does not reset it.
     */
    private FrameRange baseRange;
    private List<CellInfo> cells;
    private List<CellInfo> previousCells;
    private List<CellInfo> removedCells;

    CellBuilder(PipItem pipItem) {
        this.pipItem = pipItem;
    }

    /**
     * Converts the clip's timeline span into frame indices, taking half of the overlap's valid
     * duration off the end. Example: step 100000, clip start 250000, timeline duration 1000000,
     * overlap 200000 gives startFrame 2.5 and endFrame (1250000 - 100000) / 100000 = 11.5.
     */
    private FrameRange createFrameRange(VideoClip clip) {
        var frame = new FrameRange();

        var timestampDelta = CellItemHelper.getPerBitmapWidthConvertTimestamp();
        var frameCount = CellItemHelper.calculateCellCount(clip.getSourceLength());

        var clipStartAt = clip.getTimeAtProgress(clip.getStartProgress());
        var clipEndAt = clipStartAt + clip.getTimelineDuration();

        var startFrame = clipStartAt / (float) timestampDelta;
        var endFrame = (clipEndAt - clip.getOverlapInfo().getValidDurationUs() / 2.0F) / (float) timestampDelta;

        frame.frameCount = frameCount;
        frame.startFrame = startFrame;
        frame.endFrame = endFrame;
        frame.frameInterval = timestampDelta;

        return frame;
    }

    private FrameRange createShowRange(VideoClip clip, long startTimestamp, long endTimestamp) {
        var timestampDelta = CellItemHelper.getPerBitmapWidthConvertTimestamp();

        var frame = createFrameRange(clip);
        // Show frames use the same step, so timestamps 300000..900000 with step 100000 give
        // visible indices 3..9.
        frame.startShowFrame = startTimestamp / (float) timestampDelta;
        frame.endShowFrame = endTimestamp / (float) timestampDelta;

        return frame;
    }

    /**
     * Same arithmetic as createFrameRange, but once baseRange exists its frameInterval and
     * frameCount are reused instead of being queried again.
     */
    private FrameRange createCachedRange(VideoClip clip, long startTimestamp, long endTimestamp) {
        var frame = new FrameRange();

        var timestampDelta = baseRange == null ? CellItemHelper.getPerBitmapWidthConvertTimestamp() : baseRange.frameInterval;
        var clipStartAt = clip.getTimeAtProgress(clip.getStartProgress());
        var clipEndAt = clipStartAt + clip.getTimelineDuration();

        var startFrame = clipStartAt / (float) timestampDelta;
        var endFrame = (clipEndAt - clip.getOverlapInfo().getValidDurationUs() / 2.0F) / (float) timestampDelta;
        var frameCount = baseRange == null ? CellItemHelper.calculateCellCount(clip.getSourceLength()) : baseRange.frameCount;

        frame.frameCount = frameCount;
        frame.startFrame = startFrame;
        frame.endFrame = endFrame;
        frame.frameInterval = timestampDelta;

        // The first call keeps this object as baseRange; later calls read only its interval and
        // count from it.
        if (baseRange == null) baseRange = frame;

        frame.startShowFrame = startTimestamp / (float) timestampDelta;
        frame.endShowFrame = endTimestamp / (float) timestampDelta;

        return frame;
    }

    /**
     * The timestamp comes from the clip's fraction (floor(index) - from) / (to - from); with from
     * 0, to 10 and index 3.4 the fraction is 0.3. startRatio is the fractional part of index,
     * ignored below 0.001, so the cell begins partway in.
     */
    private CellInfo createCellInfo(VideoClip clip, float index, float from, float to) {
        var timestamp = clip.getFadeOutTime((float) ((Math.floor(index) - from) / (to - from)));

        var startRatio = 0.0F;
        var endRatio = (float) (to - Math.floor(to));

        if ((index - Math.floor(index)) > 0.001F) {
            startRatio = (float) (index - Math.floor(index));
        }

        // Any cell before the last whole slot runs to the full width. Example: index 3.4 with to
        // 10 gives endRatio 1, while index 3.4 with to 3.7 keeps endRatio 0.7.
        if (Math.floor(to) > Math.floor(index)) endRatio = 1.0F;

        return new CellInfo()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setHeight(TrackDimens.getTrackHeight())
                .setWidth(Math.round(CellItemHelper.calculateCellWidthByRatio(startRatio, endRatio)))
                .setStartRatio(startRatio)
                .setEndRatio(endRatio)
                .setLabel(String.format("%d", (int) Math.floor(index)));
    }

    /**
     * Identical to createCellInfo except that the timestamp comes from getSpeedAdjustedTime rather
     * than getFadeOutTime.
     */
    private CellInfo createCellInfoAt(VideoClip clip, float index, float from, float to, long timestampDelta) {
        var timestamp = clip.getSpeedAdjustedTime((float) ((Math.floor(index) - from) / (to - from)));

        var startRatio = 0.0F;
        var endRatio = (float) (to - Math.floor(to));

        if ((index - Math.floor(index)) > 0.001F) {
            startRatio = (float) (index - Math.floor(index));
        }

        if (Math.floor(to) > Math.floor(index)) endRatio = 1.0F;

        return new CellInfo()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setHeight(TrackDimens.getTrackHeight())
                .setWidth(Math.round(CellItemHelper.calculateCellWidthByRatio(startRatio, endRatio)))
                .setStartRatio(startRatio)
                .setEndRatio(endRatio)
                .setLabel(String.format("%d", (int) Math.floor(index)));
    }

    /**
     * Refills the shared cells list: walks the visible show frames when they are set, otherwise
     * walks the clip's whole frame range from startFrame to endFrame.
     */
    private void buildCells(VideoClip clip, FrameRange range) {
        if (cells == null) cells = new ArrayList<>();
        else cells.clear();

        if (range.frameCount <= 0) return;

        var startIndex = range.startFrame;
        var endIndex = range.endFrame;
        var count = range.frameCount;

        if (count <= 0) {
            Logger.error("CellBuilder", "retrieve cell failed: frameCount <= 0");
            return;
        }

        // Only the visible range, when it is known
        var showStart = range.startShowFrame;
        var showEnd = range.endShowFrame;

        // Show frames default to -1 in FrameRange, so this branch runs only when a builder has set
        // them.
        if (showStart >= 0 && showEnd >= 0) {
            // Example: showStart 2.5 and endShowFrame 5.3 produce cells at 2.5, 3, 4 and 5. The
            // first cell is partial on the left, and the last is cut to endRatio 0.3 below.
            while (showStart < range.endShowFrame) {
                var cell = createCellInfo(clip, showStart, 0, range.frameCount);
                // Exact float comparison, so it matches only once showStart has reached a whole
                // number equal to the floor of the end.
                if (showStart == Math.floor(range.endShowFrame)) {
                    cell.setEndRatio((float) (range.endShowFrame - Math.floor(range.endShowFrame)));
                    cell.setWidth(Math.round(CellItemHelper.calculateCellWidthByRatio(cell.getStartRatio(), cell.getEndRatio())));
                }

                // A fractional start jumps to the next whole index, so only the first cell can be
                // partial on the left.
                if (showStart == Math.floor(showStart)) showStart++;
                else showStart = (float) Math.ceil(showStart);

                cells.add(cell);
            }

            return;
        }

        // Add partial cell before the first whole cell
        if ((startIndex - Math.floor(startIndex)) != 0.0) {
            cells.add(createCellInfoAt(clip, startIndex, startIndex, endIndex, range.frameInterval));
        }

        // Add internal cells
        for (float index = (float) Math.ceil(startIndex); index < endIndex; index++) {
            cells.add(createCellInfoAt(clip, index, startIndex, endIndex, range.frameInterval));
        }
    }

    /**
     * Recomputes baseRange on every call, so step and count always follow CellItemHelper's current
     * values.
     */
    private void buildFromShowRange(VideoClip clip, long startTimestamp, long endTimestamp) {
        baseRange = createShowRange(clip, startTimestamp, endTimestamp);
        buildCells(clip, baseRange);
    }

    private void buildFromCachedRange(VideoClip clip, long startTimestamp, long endTimestamp) {
        buildCells(clip, createCachedRange(clip, startTimestamp, endTimestamp));
    }

    /**
     * Holds the cells dropped by the last replaceCells call and is created lazily so it is never
     * null.
     */
    public List<CellInfo> getRemovedCells() {
        if (removedCells == null) {
            removedCells = new ArrayList<>();
        }
        return removedCells;
    }

    /**
     * Empties the lists but keeps the builder and baseRange, so it can still be used afterwards.
     */
    public void release() {
        if (cells != null) {
            cells.clear();
        }
        if (previousCells != null) {
            previousCells.clear();
        }
        if (removedCells != null) {
            removedCells.clear();
        }

        DebugLog.logDebug("CellBuilder", "release");
    }

    /**
     * Returns the builder's own cells list, which the next load clears and refills.
     */
    public List<CellInfo> loadCells(long startTimestamp, long endTimestamp) {
        if (CellStyle.useCachedBuilder) {
            buildFromCachedRange(pipItem.getClip(), startTimestamp, endTimestamp);
        } else {
            buildFromShowRange(pipItem.getClip(), startTimestamp, endTimestamp);
        }

        return cells;
    }

    /**
     * Cells are matched by getKey (file path plus timestamp), comparing each old cell against each
     * new one. When there were no previous cells, removedCells is left as it was.
     */
    public List<CellInfo> replaceCells(List<CellInfo> newCells) {
        if (previousCells != null && !previousCells.isEmpty()) {
            // Get removed cells
            if (removedCells == null) {
                removedCells = new ArrayList<>();
            } else {
                removedCells.clear();
            }

            for (var oldCell : previousCells) {
                var removed = true;
                for (var newCell : newCells) {
                    if (TextUtils.equals(oldCell.getKey(), newCell.getKey())) {
                        removed = false;
                        break;
                    }
                }

                if (removed) {
                    // Dropping the bitmap reference on cells that have left the list.
                    oldCell.setBitmap(null);
                    removedCells.add(oldCell);
                }
            }
        }

        if (previousCells == null) {
            previousCells = new ArrayList<>();
        }

        // Copying matters because newCells may be the builder's own cells list, which the next
        // build clears.
        previousCells.clear();
        previousCells.addAll(newCells);

        return previousCells;
    }
}
