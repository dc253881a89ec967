/*
 * Connects a timeline view's on-screen rectangle to the cell builder. It clamps the item's
 * rectangle to a screen range padded by the timeline height, converts the clipped-off pixels to
 * time, trims a working copy of the item to that window and asks the shared CellBuilder for cells.
 * Screen width, the padded range and offsetUs are static, set by the first loader and reused by
 * all later ones. Each update resets the working copy from originalClip, which this class only
 * reads. getCells exposes the cells dropped by the last loadCells call.
 */
package app.timeline.cell2;

import android.graphics.RectF;
import android.view.View;

import com.jalralin.instashot.common.DefaultConversionTimeProvider;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;
import com.jalralin.track.seekbar.CellItemHelper;

import java.util.ArrayList;
import java.util.List;

import app.util3.AppUtils;
import slider.SliderState;

class CellInfoLoader {
    private final String tag = "CellInfoLoader";
    private final View view;
    private final DefaultConversionTimeProvider timeUpdater;
    private final SliderState seekState;
    private final PipItem originalClip;
    private final PipItem clip;
    private final FrameData cellRange;
    /**
     * When true, the range comes from the view's left edge and the original duration rather than
     * the rectangle, and seek adjustments are skipped.
     */
    private final boolean fixed;
    private final CellBuilder cellBuilder;
    private final Offset offset = new Offset();

    private static FrameData screenRange;
    private static int screenWidth = -1;
    private static long offsetUs = -1;
    private final static List<CellInfo> EMPTY_CELLS = new ArrayList<>();
    private long currentTime;

    CellInfoLoader(View view, PipItem clip, SliderState seekState, boolean fixed) {
        this.view = view;
        this.seekState = seekState;
        this.originalClip = clip;
        // Working copy, so trimming to the screen never changes the caller's item.
        this.clip = new PipItem(view.getContext());
        this.clip.copyFrom(clip);
        this.fixed = fixed;

        // Static values are computed only by the first loader created in the process.
        if (screenWidth <= 0) {
            screenWidth = AppUtils.getScreenWidth(view.getContext());
        }

        if (offsetUs <= 0) {
            offsetUs = CellItemHelper.offsetConvertTimestampUs(screenWidth * 1.25F);
        }

        if (screenRange == null) {
            screenRange = createScreenRange();
        }

        this.cellRange = new FrameData(screenRange.left, screenRange.right);
        this.currentTime = this.clip.getDuration();
        this.timeUpdater = new DefaultConversionTimeProvider();

        // Keyed on the original item, so loaders for the same item share a builder.
        this.cellBuilder = CellBuilderFactory.INSTANCE.getBuilder(clip);
    }

    /**
     * Equals the change in width. Example: before [100,300] and current [90,330] give 30 + 10 =
     * 40.
     */
    private float computeRightDelta(RectF before, RectF current) {
        return current.right - before.right + (before.left - current.left);
    }

    private float computeLeftDelta(RectF before, RectF current) {
        // The negative of the width change. Example: before [100,300] and current [80,300] give
        // -20.
        return current.left - before.left + (before.right - current.right);
    }

    private FrameData createScreenRange() {
        int padding = TrackDimens.getTimelineHeight();
        // Extends the screen by the timeline height on both sides, so cells just off the edge are
        // still loaded.
        return new FrameData(-padding, screenWidth + padding);
    }

    private FrameData getRangeFromRect(RectF rect) {
        float start = rect.left;
        float end = rect.right;
        if (fixed) {
            var width = (int) CellItemHelper.timestampUsConvertOffset(originalClip.getDuration());
            start = view.getLeft();
            end = start + width;
        }

        return new FrameData(start, end);
    }

    /**
     * Returns true if the clip's range overlaps the screen range.
     */
    private boolean tryUpdate(RectF before, RectF current) {
        // Update the visible range and its offset
        var tmpRange = computeRangeOffset(current);
        // Example: screen [-40,1120] and range [1200,1500] do not overlap, so nothing is loaded.
        if (tmpRange.left > screenRange.right || tmpRange.right < screenRange.left) {
            return false;
        }

        // Starting from the original times each call keeps seek deltas and clamps from
        // compounding.
        clip.setRange(originalClip.getStartTime(), originalClip.getEndTime());

        updateSeekTime(before, current);
        // Taken after seek adjustment but before screen clipping.
        currentTime = clip.getDuration();
        updateClipTimeRange();

        return true;
    }

    /**
     * Pixel offsets become time, then progress over the source length, clamped to 0..1. Example: a
     * start offset worth 500000 on a 10000000 source with start progress 0.1 gives 0.15. The end
     * offset is never positive, so the end only moves earlier.
     */
    private void updateClipTimeRange() {
        // Calculate the new timestamps with clamping
        var startTime = CellItemHelper.offsetConvertTimestampUs(offset.startOffset);
        var endTime = CellItemHelper.offsetConvertTimestampUs(offset.endOffset);

        var originalClip = clip.getClip();
        var duration = originalClip.getSourceLength();

        var start = Math.max(0.0F, Math.min(originalClip.getStartProgress() + startTime / (float) duration, 1.0F));
        var end = Math.max(0.0F, Math.min(originalClip.getEndProgress() + endTime / (float) duration, 1.0F));

        var startTimeUs = originalClip.getFadeOutTime(start);
        var endTimeUs = originalClip.getFadeOutTime(end);

        clip.setRange(startTimeUs, endTimeUs);
    }

    private void updateSeekTime(RectF before, RectF current) {
        if (this.fixed) return;
        if (seekState.isSeekingStart()) {
            var delta = computeLeftDelta(before, current);
            timeUpdater.updateTimeAfterSeekStart(clip, delta);
        } else if (seekState.isSeekingEnd()) {
            var delta = computeRightDelta(before, current);
            timeUpdater.updateTimeAfterSeekEnd(clip, delta);
        }
    }

    // lưu lại sự sai lệch giữa cellRange vs dimensions.
    private FrameData computeRangeOffset(RectF current) {
        var range = getRangeFromRect(current);
        // The cell range is the intersection with the screen. Example: range [-200,800] on screen
        // [-40,1120] gives [-40,800], startOffset 160 and endOffset 0; the unclipped range is
        // returned.
        cellRange.left = Math.max(screenRange.left, range.left);
        cellRange.right = Math.min(screenRange.right, range.right);
        offset.startOffset = Math.max(cellRange.left - range.left, 0.0F);
        offset.endOffset = Math.min(cellRange.right - range.right, 0.0F);

        return range;
    }

    public List<CellInfo> getCells() {
        // Returns the cells dropped by the last load, not the loaded ones.
        return cellBuilder.getRemovedCells();
    }

    public PipItem getClip() {
        return clip;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public PipItem getOriginalClip() {
        return originalClip;
    }

    public FrameData getScreenRange() {
        return screenRange;
    }

    public float getStartOffset() {
        return offset.startOffset;
    }

    public List<CellInfo> loadCells(RectF before, RectF current) {
        List<CellInfo> newCells;
        if (tryUpdate(before, current)) {
            var duration = clip.getDuration();
            var time = clip.getClip().getStartProgress();
            var startTimeUs = clip.getClip().getTimeAtProgress(time);
            var endTimeUs = startTimeUs + duration;
            newCells = cellBuilder.loadCells(startTimeUs, endTimeUs);
        } else {
            // An off-screen item passes an empty list, so every previously shown cell becomes a
            // removed cell.
            newCells = EMPTY_CELLS;
        }

        return cellBuilder.replaceCells(newCells);
    }
}
