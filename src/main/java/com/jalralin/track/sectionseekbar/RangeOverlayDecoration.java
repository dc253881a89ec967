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
  private final Paint paint = new Paint(3);
  private final OverlayStyle style;
  private boolean hidden = true;
  private RectF clipRect = new RectF();
  private Path clipPath = new Path();
  private float cornerRadius;
  private int handleHeight;

  RangeOverlayDecoration(Context context2, OverlayStyle overlayStyle) {
    this.context = context2;
    this.style = overlayStyle;
    this.cornerRadius = DisplayUtils.dpToPx(context2, 5.0f);
    this.handleHeight = app.util.DisplayUtils.dpToPx(context2, 44.0f);
  }

  private int verticalInset(int i) {
    return (i - this.handleHeight) / 2;
  }

  public void setHidden(boolean z) {
    this.hidden = z;
  }

  public RangeOverlayDecoration setRightColor(int i) {
    this.style.rightColor = i;
    return this;
  }

  public RangeOverlayDecoration setRightWidth(float f) {
    this.style.rightWidth = f;
    return this;
  }

  public RangeOverlayDecoration setLeftColor(int i) {
    this.style.leftColor = i;
    return this;
  }

  public RangeOverlayDecoration setLeftWidth(float f) {
    this.style.leftWidth = f;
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
      float f = (float) inset;
      float f2 = (float) height;
      canvas.drawRect(0.0f, f, this.style.leftWidth, f2 - f, this.paint);
      this.paint.setColor(this.style.rightColor);
      float f3 = (float) width;
      canvas.drawRect(f3 - this.style.rightWidth, f, f3, f2 - f, this.paint);
    }
  }
}
