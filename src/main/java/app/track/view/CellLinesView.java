/*
 * Draws one horizontal segment per item from the layout delegate, spanning the item's timeline
 * start to end in x, with its layer index choosing the row in y. Each draw pass asks
 * computeLinePoints for screen coordinates, skips items outside the visible band, and colors by
 * item type. Horizontal position follows the scroll offset, or the player position while selected.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.DeviceUtils;
import app.util2.AppUtils;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.mvp.presenter.MediaPlayerWrapper;
import com.jalralin.track.TrackViewItem;
import com.jalralin.track.layouts.TimelineDelegate;
import com.jalralin.track.seekbar.CellItemHelper;
import strings.StringDecoder;

/**
 * 横坐标代表时间，纵坐标代表层级
 * 每个 item 在它时间所覆盖的范围内，绘制一条线段，代表一层
 */
public class CellLinesView extends TrackViewItem {
    private final String tag = StringDecoder.decode("", "");

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Baseline of row 0; rows stack upward from here in steps of strokeWidth plus gap.
     */
    private final float lineBottom;
    private final float strokeWidth;
    private final float gap;
    private final float lineTop;

    private float width;
    private final RectF clipRect = new RectF();
    /**
     * Reused output buffer; computeLinePoints returns this same array, so each result must be
     * consumed before the next call.
     */
    private final float[] linePoints = new float[4];
    private final TimelineDelegate layout;
    private final int colorNormal = Color.parseColor(StringDecoder.decode("", ""));
    private final int colorHighlight = Color.parseColor(StringDecoder.decode("", ""));

    public CellLinesView(Context context, TimelineDelegate layout) {
        super(context);
        this.layout = layout;

        this.width = DeviceUtils.getScreenWidth(context);
        this.lineBottom = dpToPx(context, 51);
        this.strokeWidth = dpToPx(context, 1);
        this.gap = dpToPx(context, 1);
        this.lineTop = AppUtils.dpToPx(context, 6);

        // Clip band of full screen width from lineTop down to lineBottom, so rows rising above
        // lineTop are cut off even when computeLinePoints accepts them.
        clipRect.set(0, lineTop, width, lineBottom);
        linePaint.setStrokeWidth(strokeWidth);
    }

    private float[] computeLinePoints(long startUs, long endUs, int row) {
        float x0 = mDensity + CellItemHelper.timestampUsConvertOffset(startUs);
        float x1 = mDensity + CellItemHelper.timestampUsConvertOffset(endUs);

        // While selected, the scroll offset is replaced by the player's current position converted
        // to pixels, so lines follow playback instead of mOffset.
        float offset = mOffset;
        if (mSelected) {
            long mediaPlayerPos = MediaPlayerWrapper.getInstance().getCurrentPosition();
            offset = CellItemHelper.timestampUsConvertOffset(mediaPlayerPos);
        }

        linePoints[0] = x0 - offset;
        // Example with 1dp = 2px: lineBottom 102, stroke 2, gap 2; row 0 gives y 98, row 24 gives
        // 2, and row 25 gives -2, which the check below rejects.
        linePoints[1] = lineBottom - (1 + row) * (strokeWidth + gap);
        linePoints[2] = x1 - offset;
        linePoints[3] = lineBottom - (1 + row) * (strokeWidth + gap);

        // Rejects segments starting right of the screen, ending left of it, or whose row lies
        // outside (0, lineBottom); null tells draw to skip the item.
        if (linePoints[0] >= width || linePoints[2] <= 0f || linePoints[1] <= 0f || linePoints[1] >= lineBottom) {
            return null;
        }
        return linePoints;
    }

    /**
     * TextItem instances get colorNormal; every other item type gets colorHighlight.
     */
    private int pickLineColor(ClipItem clipItem) {
        if (clipItem instanceof TextItem) {
            return colorNormal;
        }
        return colorHighlight;
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the clip from affecting whatever the canvas draws after this view.
        canvas.save();
        canvas.clipRect(clipRect);

        int count = layout.getItemCount();
        for (int i=0;i<count;i++) {
            ClipItem clipItem = layout.getItemAt(i);
            if (clipItem == null) {
                continue;
            }
            float[] points = computeLinePoints(clipItem.getTimelineStart(), clipItem.getTimelineEnd(), clipItem.getLayerIndex());
            if (points == null) {
                continue;
            }
            linePaint.setColor(pickLineColor(clipItem));
            canvas.drawLine(points[0], points[1], points[2], points[3], linePaint);
        }

        canvas.restore();
    }

    @Override
    public void updateDensity() {
        super.updateDensity();

        // Re-reads the screen width so the horizontal cull test and clip band match the current
        // display, then asks listeners to redraw.
        width = DeviceUtils.getScreenWidth(mContext);

        clipRect.set(0, lineTop, width, lineBottom);
        notifyListener();
    }
}
