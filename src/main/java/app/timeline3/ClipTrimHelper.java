/*
 * Follows a picture-in-picture clip while its on-screen rectangle is moved or trimmed, and turns
 * each move into the thumbnail cells to show. The constructor copies the clip into a working copy
 * and fetches the shared cell builder for it. getCellsForMove clips the new rectangle to the
 * visible band, recomputes the working clip's times and asks the builder for the cells in that
 * time window. The builder diffs these cells against its previous result, so getCells then exposes
 * the cells that dropped out. Screen width and the visible band are static and computed by the
 * first instance.
 */
package app.timeline3;

import android.graphics.RectF;
import android.view.View;

import app.util2.AppUtils;

import com.jalralin.instashot.common.DefaultConversionTimeProvider;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.track.TrackSizes;
import com.jalralin.track.seekbar.CellItemHelper;

import slider.SliderState;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

class ClipTrimHelper {

    /**
     * Shared by all instances: the horizontal band, one minimum item width beyond each screen
     * edge, in which a clip counts as visible.
     */
    private static Span scrollBounds;
    private final Span clipBounds;
    private final PipItem originalClip;
    private final View view;
    private final boolean lockedStart;
    private final PipItem workingClip;
    private long duration;
    private final SliderState seekHelper;
    private final DefaultConversionTimeProvider timeUpdater;
    private final OffsetPair offset = new OffsetPair();
    private final TrackCellBuilder cellBuilder;
    private static int screenWidth = -1;
    private final String TAG=StringDecoder.decode("", "");
    private static long maxOffset = -1;
    private static final List<CellItem> emptyCells = new ArrayList<>();

    /**
     * When lockedStart is set, the bounds follow the view's own left edge and the original clip's
     * duration rather than the dragged rectangle, and seek-time updates are skipped.
     */
    ClipTrimHelper(View view, PipItem clip, SliderState seekHelper, boolean lockedStart) {
        this.view = view;
        this.seekHelper = seekHelper;
        originalClip = clip;
        workingClip = new PipItem(view.getContext());
        workingClip.copyFrom(clip);
        this.lockedStart = lockedStart;
        // Only the first instance fills these static values; later instances reuse them even when
        // created with another view.
        if (screenWidth <= 0) {
            screenWidth = app.util3.AppUtils.getScreenWidth(view.getContext());
        }
        if (maxOffset <= 0) {
            maxOffset = CellItemHelper.offsetConvertTimestampUs(screenWidth * 1.25F);
        }
        if (scrollBounds == null) {
            scrollBounds = createScrollBounds();
        }
        clipBounds = new Span(scrollBounds.start, scrollBounds.end);
        duration = workingClip.getDuration();
        timeUpdater = new DefaultConversionTimeProvider();
        cellBuilder = TrackCellCache.INSTANCE.get(clip);
    }

    /**
     * Both deltas add the movement of the dragged edge to the reversed movement of the opposite
     * edge. For example, old [100,300] to new [100,340] gives an end delta of 40, while a pure
     * shift to [120,320] gives 20 + (-20) = 0.
     */
    private float getSeekEndDelta(RectF oldRect, RectF newRect) {
        float right = newRect.right - oldRect.right;
        return right + (oldRect.left - newRect.left);
    }

    private float getSeekStartDelta(RectF oldRect, RectF newRect) {
        float left = newRect.left - oldRect.left;
        return left + (oldRect.right - newRect.right);
    }

    /**
     * With a minimum item width of 50px on a 1080px screen, the band is [-50, 1130].
     */
    private Span createScrollBounds() {
        int minWidth = TrackSizes.getItemMinWidth();
        int screenWidth = ClipTrimHelper.screenWidth + minWidth;
        int left = -minWidth;
        return new Span(left, screenWidth);
    }

    private Span createClipBounds(RectF rect) {
        float start = rect.left,end = rect.right;
        if (lockedStart) {
            int width = (int) CellItemHelper.timestampUsConvertOffset(originalClip.getDuration());
            start = view.getLeft();
            end = width + start;
        }
        return new Span(start, end);
    }

    /**
     * Returns false when the rectangle lies wholly outside the visible band, leaving the working
     * clip's times unchanged; the offsets are still updated. Otherwise it applies the seek delta,
     * records the duration and narrows the time to the visible part.
     */
    private boolean tryMove(RectF oldRect, RectF newRect) {
        Span span = updateBounds(newRect);
        if (span.start > scrollBounds.end || span.end < scrollBounds.start) {
            return false;
        }
        // Starting from the original cut each time means the delta is applied to the original clip
        // rather than to the previous move's result.
        workingClip.updateTime(originalClip.getCutStart(), originalClip.getCutEnd());
        updateSeekTime(oldRect, newRect);
        duration = workingClip.getDuration();
        updateClipTimes();
        return true;
    }

    /**
     * Converts the edge offsets that lie outside the band into microseconds and shifts the start
     * and end source fractions by them, clamping each to [0,1]. Start is based on
     * getTransitionProgress and end on getSpeedScale. For example, with a 10s source, a base of
     * 0.2 and a left offset worth 1s, start becomes 0.3. offset.right is zero or negative, so it
     * pulls the end inward.
     */
    private void updateClipTimes() {
        long startTimeUs = CellItemHelper.offsetConvertTimestampUs(offset.left);
        long endTimeUs = CellItemHelper.offsetConvertTimestampUs(offset.right);
        VideoClip2 clip = workingClip.getClip();
        long sourceDuration = clip.getSourceDuration();
        float trimStart = clip.getTransitionProgress();
        float startFraction = Math.max(0, Math.min(trimStart + startTimeUs / (float) sourceDuration, 1));
        float endFraction = Math.max(0, Math.min(clip.getSpeedScale() + endTimeUs / (float) sourceDuration, 1));
        long startUs = clip.getFractionOfSource(startFraction);
        long endUs = clip.getFractionOfSource(endFraction);
        workingClip.updateTime(startUs, endUs);
    }

    private void updateSeekTime(RectF oldRect, RectF newRect) {
        if (lockedStart) {
            return;
        }
        if (seekHelper.isSeekingStart()) {
            float diffX = getSeekStartDelta(oldRect, newRect);
            timeUpdater.updateTimeAfterSeekStart(workingClip, diffX);
        } else if (seekHelper.isSeekingEnd()) {
            float diffX = getSeekEndDelta(oldRect, newRect);
            timeUpdater.updateTimeAfterSeekEnd(workingClip, diffX);
        }
    }

    /**
     * offset.left is how far the rectangle's start lies past the band's left edge, never negative;
     * offset.right is how far its end lies past the right edge, never positive. For example, span
     * [-200, 500] in band [-50, 1130] gives a left offset of 150 and a right offset of 0.
     */
    private Span updateBounds(RectF rect) {
        Span span = createClipBounds(rect);
        clipBounds.start = Math.max(scrollBounds.start, span.start);
        clipBounds.end = Math.min(scrollBounds.end, span.end);
        offset.left = Math.max(clipBounds.start - span.start, 0);
        offset.right = Math.min(clipBounds.end - span.end, 0);
        return span;
    }

    public List<CellItem> getCells() {
        return cellBuilder.getRemovedCells();
    }

    public PipItem getWorkingClip() {
        return workingClip;
    }

    public long getDuration() {
        return duration;
    }

    public PipItem getOriginalClip() {
        return originalClip;
    }

    public Span getScrollBounds() {
        return scrollBounds;
    }

    public float getOffsetStart() {
        return offset.left;
    }

    /**
     * When the move is rejected, an empty list is diffed. Every previously shown cell is then
     * reported as removed, and the returned list is empty.
     */
    public List<CellItem> getCellsForMove(RectF oldRect, RectF newRect) {
        List<CellItem> cells;
        if (tryMove(oldRect, newRect)) {
            long duration = workingClip.getDuration();
            float trimStart = workingClip.getClip().getTransitionProgress();
            // The time window starts at the curve time of the trim start and spans the working
            // clip's duration.
            long startUs = workingClip.getClip().getCurveTime(trimStart);
            long endUs = startUs + duration;
            cells = cellBuilder.getCellsInRange(startUs, endUs);
        } else {
            cells = emptyCells;
        }
        return cellBuilder.diffCells(cells);
    }

}
