/*
 * Computes where a clip label's icon and text go inside a rectangle, using offsets from a
 * SliderState. The icon matrix is a plain translation to the corner plus iconOffset. The text
 * starts after the edit icon when one exists, and the rectangle computation returns null.
 */
package app.timeline;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import slider.SliderState;

public class TextLabelPainter extends BaseAlignStrategy {
   @Override
   public Matrix computeMatrix(RectF bounds, SliderState style) {
      // The inherited matrix is reset and reused on every call, so callers should read it before
      // the next call.
      matrix.reset();
      float left = bounds.left + style.iconOffset[0];
      float top = bounds.top + style.iconOffset[1];

      matrix.postTranslate(left, top);
      return matrix;
   }

   @Override
   public float[] computePoints(RectF bounds, SliderState style, Paint textPaint) {
      Paint.FontMetrics fe = textPaint.getFontMetrics();

      Drawable editIcon = style.editIcon;
      float offsetX = 0;
      float iconW = 0;
      if (editIcon != null) {
         Rect b = editIcon.getBounds();
         iconW = b.width();
         b.height();
         offsetX = style.iconOffset[0];
      }

      // The text x skips the icon offset plus the icon width when there is an edit icon, and
      // otherwise uses textOffset alone.
      float x = bounds.left + style.textOffset[0] + offsetX + iconW;
      // ascent is negative, so subtracting it moves the baseline down. For example, top 10, offset
      // 8, ascent -20 and leading 0 give a baseline of 38.
      float y = bounds.top + style.textOffset[1] - fe.leading - fe.ascent;
      return new float[]{x, y};
   }

   @Override
   public RectF computeRect(float left, float top, SliderState style) {
      return null;
   }
}
