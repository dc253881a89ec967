/*
 * Draws one thin horizontal line per timeline clip, stacked upward from the track bottom by the
 * clip's row and colored by whether the clip is a text item. draw walks every cell of the panel
 * adapter and turns each clip's source time span into screen x through the shared time-to-offset
 * helper minus the current scroll offset. Lines outside the view are dropped, and the rest are
 * clipped to a band starting at topPadding. resetBaseline re-reads the screen width, resizes the
 * clip and asks for a redraw.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.DeviceUtils;
import app.util3.AppUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphics.entity.TimelineItem;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.layouts.PanelAdapter;
import com.jalralin.track.seekbar.CellItemHelper;

public class DenseLineRenderer extends BaseTimelineItem {

    private final String tag = "DenseLine";
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF clipBounds = new RectF();
    /**
     * Reused output buffer for computeLineCoords; callers must use the returned array before the
     * next call overwrites it.
     */
    private final float[] points = new float[4];
    private final PanelAdapter trackLayout;

    private final int primaryColor = Color.parseColor("#81B475");
    private final int secondaryColor = Color.parseColor("#D1C85D");

    private float viewWidth;
    private final float trackHeight;
    private final float lineWidth;
    private final float lineSpacing;
    private final float topPadding;

    public DenseLineRenderer(Context context, PanelAdapter panelAdapter) {
        super(context);
        this.trackLayout = panelAdapter;
        viewWidth = DeviceUtils.getScreenWidth(context);
        trackHeight = dpToPx(context, 51);
        lineWidth = dpToPx(context, 1);
        lineSpacing = dpToPx(context, 1);
        topPadding = AppUtils.dpToPx(context, 6);
        clipBounds.set(0F, topPadding, viewWidth, trackHeight);
        linePaint.setStrokeWidth(lineWidth);
    }

    /**
     * x is the baseline plus the time converted to pixels, minus the scroll offset; while active,
     * the offset comes from the media player's current position instead of the stored offset, so
     * the lines follow playback.
     */
    private float[] computeLineCoords(long startTime, long endTime, int row) {
        float scaledStart = baselineTime + CellItemHelper.timestampUsConvertOffset(startTime);
        float scaledEnd = baselineTime + CellItemHelper.timestampUsConvertOffset(endTime);
        float currentOffset = offset;
        if (active) {
            currentOffset = CellItemHelper.timestampUsConvertOffset(MediaPlayerWrapper.getInstance().getCurrentPosition());
        }
        points[0] = scaledStart - currentOffset;
        // Each row takes one line width plus spacing; with 1 dp each, row 0 sits 2 dp above
        // trackHeight and row 2 sits 6 dp above.
        float segmentHeight = lineWidth + lineSpacing;
        points[1] = trackHeight - segmentHeight * (row + 1);
        points[2] = scaledEnd - currentOffset;
        points[3] = trackHeight - segmentHeight * (row + 1);
        // Null means nothing to draw: the line starts past the right edge, ends at or before the
        // left edge, or its y is at or above 0 or at or below trackHeight. A line that is only
        // partly on screen is kept and cut by the canvas clip.
        if (points[0] >= (float) viewWidth || points[2] <= 0.0F || points[1] <= 0.0F || points[3] >= trackHeight) {
            return null;
        }
        return this.points;
    }

    private int pickColor(TimelineItem item) {
        // Text items get primaryColor; every other item gets secondaryColor.
        if (item instanceof TextItem) {
            return primaryColor;
        }
        return secondaryColor;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The clip's top is topPadding, so rows whose y falls above it are hidden even though
        // computeLineCoords only rejects y <= 0.
        canvas.clipRect(clipBounds);
        int totalCells = trackLayout.getMaxCellCount();
        for (int index = 0; index < totalCells; index++) {
            TimelineItem cell = trackLayout.getClipAt(index);
            // Empty cell slots are skipped.
            if (cell == null) {
                continue;
            }
            float[] coords = computeLineCoords(cell.getSourceStart(), cell.getSourceEnd(), cell.getRow());
            if (coords != null) {
                linePaint.setColor(pickColor(cell));
                canvas.drawLine(coords[0], coords[1], coords[2], coords[3], linePaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void resetBaseline() {
        super.resetBaseline();
        // Width and clip follow the current screen width before the redraw request.
        viewWidth = DeviceUtils.getScreenWidth(context);
        clipBounds.set(0F, topPadding, viewWidth, trackHeight);
        notifyChanged();
    }
}
