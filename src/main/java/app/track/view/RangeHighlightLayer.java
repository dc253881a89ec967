/*
 * Fills a band on the timeline between a start and an end time, clipped to a strip as wide as the
 * screen that starts below a small top inset. Times become x positions through CellItemHelper and
 * are shifted left by the scroll offset mOffset at draw time, so the band scrolls with the track.
 */
package app.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalralin.track.TrackViewItem;
import com.jalralin.track.seekbar.CellItemHelper;

import app.util2.AppUtils;
import strings.StringDecoder;
import app.util.DeviceUtils;

public class RangeHighlightLayer extends TrackViewItem {
   private final String TAG = StringDecoder.decode("", "");
   private final RectF clipRect = new RectF();
   private final RectF drawRect = new RectF();
   private final Paint paint;
   private long startTimeUs;
   private long endTimeUs;
   private float width;
   private final float rowHeight;
   private final float topInset;

   public RangeHighlightLayer(Context context) {
      super(context);
      this.paint = new Paint(1);
      this.width = DeviceUtils.getScreenWidth(context);
      this.rowHeight = dpToPx(context, 50.0F);
      this.topInset = AppUtils.dpToPx(context, 6.0F);
      // The clip starts at topInset while the fill rectangle starts at 0, so the top inset of the
      // band is never painted.
      this.clipRect.set(0.0F, this.topInset, this.width, this.rowHeight);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setColor(Color.parseColor(StringDecoder.decode("", "")));
   }

   @Override
   public void drawLayer(Canvas canvas) {
      canvas.save();
      canvas.clipRect(this.clipRect);
      // Example: mDensity 540 and a start offset of 200 with mOffset 300 give a left edge of 540 +
      // 200 − 300 = 440.
      float startX = this.mDensity + CellItemHelper.timestampUsConvertOffset(this.startTimeUs);
      float endX = this.mDensity + CellItemHelper.timestampUsConvertOffset(this.endTimeUs);
      this.drawRect.left = startX - this.mOffset;
      this.drawRect.top = 0.0F;
      this.drawRect.right = endX - this.mOffset;
      this.drawRect.bottom = this.rowHeight;
      canvas.drawRect(this.drawRect, this.paint);
      canvas.restore();
   }

   @Override
   public void updateDensity() {
      super.updateDensity();
      // Recomputed here so the clip keeps covering the full width after a density or screen
      // change.
      this.width = DeviceUtils.getScreenWidth(this.mContext);
      this.clipRect.set(0.0F, this.topInset, this.width, this.rowHeight);
   }

   public void setEndTime(long endTimeUs) {
      // Neither setter triggers a redraw; new times apply on the next drawLayer.
      this.endTimeUs = endTimeUs;
   }

   public void setStartTime(long startTimeUs) {
      this.startTimeUs = startTimeUs;
   }
}
