/*
 * Builds the thumbnail cells for one clip's visible time window and tracks which cells dropped out
 * since the last build. getCellsInRange computes a CellRange in cell units, either fresh or, in
 * compact mode, reusing the first range's time per cell and cell count. buildCells then fills the
 * shared cells list. diffCells compares a new list with the previous one by clip key, clears the
 * bitmaps of cells that vanished and collects them in removedCells. The cells, previous and
 * removed lists are reused between calls, so a returned list changes on the next call.
 */
package app.timeline3;

import android.text.TextUtils;

import app.track.view.LogUtils;
import app.util.AppLog;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

class TrackCellBuilder {

    private static final String TAG = StringDecoder.decode("", "");
    private PipItem clip;
    private List<CellItem> cells;
    private List<CellItem> removedCells;
    private List<CellItem> previousCells;
    private CellRange firstRange;

    TrackCellBuilder(PipItem clip) {
        this.clip = clip;
    }

    /**
     * Cell units are microseconds divided by the time one thumbnail covers. With 1,000,000us per
     * cell, a clip starting at 2,500,000us starts at cell 2.5. The end position first subtracts
     * half the overlap's effective time before dividing.
     */
    private CellRange buildRange(VideoClip2 clip) {
        CellRange range = new CellRange();
        long stamp = CellItemHelper.getPerBitmapWidthConvertTimestamp();
        float maxCell = CellItemHelper.calculateCellCount(clip.getSourceDuration());
        long start = clip.getCurveTime(clip.getTransitionProgress());
        long end = start + clip.getTimelineDuration();
        float curveEnd = (end - (clip.getOverlapInfo().getEffectiveTimeUs() / 2.0F)) / stamp;
        float startCell = start / (float) stamp;
        range.cellCount = maxCell;
        range.startCell = startCell;
        range.endCell = curveEnd;
        range.timestampPerCell = stamp;
        return range;
    }

    /**
     * Adds the trim window in cell units; non-negative start and end times give non-negative trim
     * bounds, which sends buildCells down its trimmed path.
     */
    private CellRange buildTrimmedRange(VideoClip2 clip, long startUs, long endUs) {
        float timestampPerCell = CellItemHelper.getPerBitmapWidthConvertTimestamp();
        CellRange range = buildRange(clip);
        range.trimStart = startUs / timestampPerCell;
        range.trimEnd = endUs / timestampPerCell;
        return range;
    }

    /**
     * firstRange is set here only when it is empty, and later calls take its time per cell and
     * cell count, so the cell grid stays fixed while the window moves. rebuildFromRange overwrites
     * firstRange on every call it makes.
     */
    private CellRange buildCachedRange(VideoClip2 clip, long startUs, long endUs) {
        CellRange range = new CellRange();
        long stamp = (firstRange == null) ? CellItemHelper.getPerBitmapWidthConvertTimestamp() : firstRange.timestampPerCell;
        long start = clip.getCurveTime(clip.getTransitionProgress());
        long end = start + clip.getTimelineDuration();

        float curveStart = start / (float) stamp;
        float curveEnd = (end - (clip.getOverlapInfo().getEffectiveTimeUs() / 2.0F)) / (float) stamp;
        float maxCell = (firstRange == null) ? CellItemHelper.calculateCellCount(clip.getSourceDuration()) : firstRange.cellCount;
        range.cellCount = maxCell;
        range.startCell = curveStart;
        range.endCell = curveEnd;
        range.timestampPerCell = stamp;
        /*缓存首次计算的范围*/
        if (this.firstRange == null) {
            firstRange = range;
        }
        float cellStart = startUs / (float) stamp;
        float cellEnd = endUs / (float) stamp;
        range.trimStart = cellStart;
        range.trimEnd = cellEnd;
        return range;
    }

    /**
     * The timestamp comes from where the cell's whole index falls between start and end, taken as
     * a fraction of the source: cell 3.4 with start 0 and end 10 maps to 0.3. ratio is the cell's
     * fractional part, treated as zero below 0.001. fraction is 1 unless the cell shares its whole
     * cell with end, in which case it is end's fractional part. The item's fraction field receives
     * ratio, its ratio field receives fraction, and the index is the rounded width for that pair.
     */
    private CellItem createCell(VideoClip2 clip, float cell, float start, float end) {
        long timestamp = clip.getFractionOfSource((float) ((Math.floor(cell) - start) / (end - start)));
        float fraction = (float) (end - Math.floor(end));
        float ratio = (cell - Math.floor(cell)) > 0.001F ? (float) (cell - Math.floor(cell)) : 0;
        fraction = (Math.floor(end) > Math.floor(cell)) ? 1 : fraction;
        return new CellItem()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setColor(TrackSizes.getCellHeight())
                .setIndex(Math.round(CellItemHelper.calculateCellWidthByRatio(ratio, fraction)))
                .setFraction(ratio)
                .setRatio(fraction)
                .setLabel(String.format(StringDecoder.decode("", ""), (int) Math.floor(cell)));
    }

    /**
     * Same layout values as createCell, except that the timestamp comes from mapFractionToTime.
     */
    private CellItem createEdgeCell(VideoClip2 clip, float cell, float start, float end, long timestampPerCell) {
        long timestamp = clip.mapFractionToTime((float) ((Math.floor(cell) - start) / (end - start)));
        float fraction = (float) (end - Math.floor(end));
        float ratio = (cell - Math.floor(cell)) > 0.001f ? (float) (cell - Math.floor(cell)) : 0;
        fraction = (Math.floor(end) > Math.floor(cell)) ? 1 : fraction;
        return new CellItem()
                .setClip(clip)
                .setTimestamp(timestamp)
                .setColor(TrackSizes.getCellHeight())
                .setIndex(Math.round(CellItemHelper.calculateCellWidthByRatio(ratio, fraction)))
                .setFraction(ratio)
                .setRatio(fraction)
                .setLabel(String.format(StringDecoder.decode("", ""), (int) Math.floor(cell)));
    }

    /**
     * Untrimmed ranges, where either trim bound is negative, walk from startCell to endCell.
     * Trimmed ranges walk from trimStart to trimEnd, with positions measured against the whole
     * source from 0 to cellCount.
     */
    private void buildCells(VideoClip2 clip, CellRange range) {
        if (cells == null) {
            cells = new ArrayList<>();
        } else {
            cells.clear();
        }
        if (range.cellCount <= 0) return;
        float maxCell = range.cellCount;
        float startCell = range.startCell;
        float endCell = range.endCell;
        if (maxCell <= 0) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            return;
        }
        if (!(range.trimStart >= 0 && range.trimEnd >= 0)) {
            // 首帧处理
            if ((startCell - Math.floor(startCell)) != 0) {
                CellItem item = createEdgeCell(clip, startCell, startCell, endCell, range.timestampPerCell);
                cells.add(item);
            }
            for (float cell = (float) Math.ceil(startCell); cell < endCell; cell++) {
                CellItem item = createEdgeCell(clip, cell, startCell, endCell, range.timestampPerCell);
                cells.add(item);
            }
        } else {
            float start = range.trimStart;
            float ratio;
            // Each step advances to the next whole cell. For example, trimStart 1.3 and trimEnd
            // 3.6 give cells at 1.3, 2 and 3, and the cell at 3 gets 0.6 in its ratio field for
            // the partial tail.
            while (start < range.trimEnd) {
                CellItem item = createCell(clip, start, 0, range.cellCount);
                /*处理尾帧*/
                if (start == Math.floor(range.trimEnd)) {
                    ratio = range.trimEnd;
                    float decimal = (float) (ratio - Math.floor(ratio));
                    item.setRatio(decimal);
                    item.setIndex(Math.round(CellItemHelper.calculateCellWidthByRatio(item.getFraction(), item.getRatio())));
                }
                /*处理整数帧*/
                if (start == Math.floor(start)) {
                    start += 1;
                } else {
                    start = (float) Math.ceil(start);
                }
                cells.add(item);
            }
        }


    }

    /**
     * Non-compact mode recomputes the range from scratch and replaces firstRange on every call.
     */
    private void rebuildFromRange(VideoClip2 clip, long startUs, long endUs) {
        CellRange range = buildTrimmedRange(clip, startUs, endUs);
        this.firstRange = range;
        buildCells(clip, range);
    }

    private void rebuildFromCache(VideoClip2 clip, long startUs, long endUs) {
        CellRange range = buildCachedRange(clip, startUs, endUs);
        buildCells(clip, range);
    }

    /**
     * Created lazily, so callers always get a list, possibly empty, holding what the last
     * diffCells call dropped.
     */
    public List<CellItem> getRemovedCells() {
        if (this.removedCells == null) {
            this.removedCells = new ArrayList<>();
        }
        return this.removedCells;
    }

    /**
     * Empties the lists but keeps firstRange, so a compact rebuild after clearing still uses the
     * earlier grid.
     */
    public void clear() {
        if (cells != null) {
            cells.clear();
        }
        if (previousCells != null) {
            previousCells.clear();
        }
        if (removedCells != null) {
            removedCells.clear();
        }
        LogUtils.logDebug(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Works on the PipItem's base clip; CellStyle.useCompact chooses between the cached and the
     * fresh range.
     */
    public List<CellItem> getCellsInRange(long startUs, long endUs) {
        if (CellStyle.useCompact) {
            rebuildFromCache(clip.getBaseClip(), startUs, endUs);
        } else {
            rebuildFromRange(clip.getBaseClip(), startUs, endUs);
        }
        return this.cells;
    }

    /**
     * When there is no non-empty previous list, removedCells keeps its earlier contents.
     */
    public List<CellItem> diffCells(List<CellItem> newCells) {
        if (previousCells != null && !previousCells.isEmpty()) {
            if (removedCells == null) {
                removedCells = new ArrayList<>();
            } else {
                removedCells.clear();
            }
            for (CellItem oldCell : previousCells) {
                boolean isRemoved = true;
                for (CellItem newCell : newCells) {
                    if (TextUtils.equals(oldCell.getClipKey(), newCell.getClipKey())) {
                        isRemoved = false;
                        break;
                    }
                }
                if (isRemoved) {
                    // Removed cells lose their bitmap reference before they are reported.
                    oldCell.setThumbnail(null);
                    removedCells.add(oldCell);
                }
            }
        }

        if (previousCells == null) {
            previousCells = new ArrayList<>();
        }
        // New cells are copied in rather than kept by reference, because newCells is usually the
        // cells list that the next build clears.
        previousCells.clear();
        previousCells.addAll(newCells);
        return previousCells;
    }
}
