/*
 * Draws a semi-transparent filled bar over the time range between two timestamps. The timestamps
 * are set through setStartTimestamp and setEndTimestamp and converted to pixels with
 * CellItemHelper. The bar is shifted by the inherited baselineTime and offset, then clipped to a
 * band one screen wide that runs from topOffset down to 50 dp. resetBaseline refreshes the screen
 * width so the clip follows width changes.
 */
package app.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.util.DeviceUtils;
import app.util3.AppUtils;
import com.jalralin.track.BaseTimelineItem;
import com.jalralin.track.seekbar.CellItemHelper;

public class RecordTrackLayer extends BaseTimelineItem {
    private final String tag = "RecordTrackLine";
    private final RectF clipRect = new RectF();
    private final RectF lineRect = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private long startTimestamp;
    private long endTimestamp;
    private float viewWidth;
    private final float viewHeight;
    private final float topOffset;

    public RecordTrackLayer(Context context) {
        super(context);
        viewWidth = DeviceUtils.getScreenWidth(context);
        viewHeight = dpToPx(context, 50.0F);
        topOffset = AppUtils.dpToPx(context, 6.0F);
        // The clip starts at topOffset, so although lineRect starts at y 0, the bar's visible top
        // edge is 6 dp down.
        clipRect.set(0, topOffset, viewWidth, viewHeight);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#B2FA3F44"));
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore bracket the clip so later layers drawing on this canvas are not
        // clipped.
        canvas.save();
        canvas.clipRect(clipRect);

        float startOffset = baselineTime + CellItemHelper.timestampUsConvertOffset(startTimestamp);
        float endOffset = baselineTime + CellItemHelper.timestampUsConvertOffset(endTimestamp);

        // Both ends are shifted left by the inherited offset. For example, a baseline of 500, a
        // start of 100 px and an offset of 300 put the left edge at 300.
        lineRect.left = startOffset - offset;
        lineRect.top = 0;
        lineRect.right = endOffset - offset;
        lineRect.bottom = viewHeight;

        canvas.drawRect(lineRect, linePaint);
        canvas.restore();
    }

    @Override
    public void resetBaseline() {
        super.resetBaseline();
        viewWidth = DeviceUtils.getScreenWidth(context);
        clipRect.set(0, topOffset, viewWidth, viewHeight);
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }
}
