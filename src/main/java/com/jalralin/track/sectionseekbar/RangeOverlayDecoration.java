/*
 * Confines the RecyclerView's drawing to a centred horizontal band with rounded corners and, when
 * shown, paints a coloured bar at each end of that band. The band height is a fixed 44 dp. onDraw
 * clips to the band before the children draw, and onDrawOver paints the bars on top using the
 * widths and colours held in the shared OverlayStyle. The bars stay hidden until setHidden(false).
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import strings.StringDecoder;
import display.DisplayUtils;

class RangeOverlayDecoration extends RecyclerView.ItemDecoration {
  private final Context context;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final OverlayStyle style;
  private boolean hidden = true;
  private RectF clipRect = new RectF();
  private Path clipPath = new Path();
  private float cornerRadius;
  private int handleHeight;

  RangeOverlayDecoration(Context context, OverlayStyle overlayStyle) {
    this.context = context;
    this.style = overlayStyle;
    this.cornerRadius = DisplayUtils.dpToPx(context, 5.0f);
    this.handleHeight = app.util.DisplayUtils.dpToPx(context, 44.0f);
  }

  private int verticalInset(int height) {
    // Example: a 200 px canvas with a 132 px handle gives 34 px above and below. A canvas shorter
    // than the handle makes the inset negative, and the band then extends past the canvas.
    return (height - this.handleHeight) / 2;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public RangeOverlayDecoration setRightColor(int color) {
    // The setters write into the OverlayStyle given to the constructor and return this for
    // chaining; they do not trigger a redraw.
    this.style.rightColor = color;
    return this;
  }

  public RangeOverlayDecoration setRightWidth(float width) {
    this.style.rightWidth = width;
    return this;
  }

  public RangeOverlayDecoration setLeftColor(int color) {
    this.style.leftColor = color;
    return this;
  }

  public RangeOverlayDecoration setLeftWidth(float width) {
    this.style.leftWidth = width;
    return this;
  }

  @Override
  public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
    super.onDraw(canvas, recyclerView, state);
    this.clipPath.reset();
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    int inset = verticalInset(height);
    this.paint.setColor(Color.parseColor(StringDecoder.decode("", "")));
    this.clipRect.set(0.0f, (float) inset, (float) width, (float) (height - inset));
    this.clipPath.addRoundRect(this.clipRect, this.cornerRadius, this.cornerRadius, Path.Direction.CCW);
    // No save or restore surrounds these clips, so they stay in force while the item views are
    // drawn after onDraw.
    canvas.clipRect(this.clipRect);
    canvas.clipPath(this.clipPath);
  }

  @Override
  public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
    super.onDrawOver(canvas, recyclerView, state);
    if (!this.hidden) {
      int width = canvas.getWidth();
      int height = canvas.getHeight();
      int inset = verticalInset(height);
      this.paint.setColor(this.style.leftColor);
      float top = inset;
      float canvasHeight = height;
      canvas.drawRect(0.0f, top, this.style.leftWidth, canvasHeight - top, this.paint);
      this.paint.setColor(this.style.rightColor);
      float canvasWidth = width;
      canvas.drawRect(canvasWidth - this.style.rightWidth, top, canvasWidth, canvasHeight - top, this.paint);
    }
  }
}
