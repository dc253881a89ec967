/*
 * Shapes the thumbnail row in two passes. Before the items draw, the canvas is clipped to a
 * vertically centered band of trackHeight with rounded corners. After they draw, colored bands are
 * painted over the start and end, using the widths and colors held in the shared EdgeStyle. The
 * setters write straight into that EdgeStyle and return this for chaining, and the bands stay off
 * until setHidden(false).
 */
package com.jalralin.track.sectionseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;
import strings.StringDecoder;
import app.util.DisplayUtils;

class SectionEdgeDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final EdgeStyle edgeStyle;
    private final Context context;
    private boolean hidden = true;
    private RectF clipRect = new RectF();
    private Path clipPath = new Path();
    private float radius;
    private int trackHeight;

    SectionEdgeDecoration(Context context, EdgeStyle style) {
        this.context = context;
        this.edgeStyle = style;
        radius = DensityUtils.dpToPx(context, 5f);
        trackHeight = DisplayUtils.dpToPx(context, 44f);
    }

    private int calculateOffset(int canvasHeight) {
        // For example, a 176 px canvas and a 132 px track give 22 px above and below; a canvas
        // shorter than the track gives a negative offset.
        return (canvasHeight - trackHeight) / 2;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public SectionEdgeDecoration setEndColor(int endColor) {
        edgeStyle.endColor = endColor;
        return this;
    }

    public SectionEdgeDecoration setEndWidth(float endWidth) {
        edgeStyle.endWidth = endWidth;
        return this;
    }

    public SectionEdgeDecoration setStartColor(int startColor) {
        edgeStyle.startColor = startColor;
        return this;
    }

    public SectionEdgeDecoration setStartWidth(float startWidth) {
        edgeStyle.startWidth = startWidth;
        return this;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        clipPath.reset();
        int canvasWidth = c.getWidth();
        int canvasHeight = c.getHeight();
        int offset = calculateOffset(canvasHeight);
        paint.setColor(Color.parseColor(StringDecoder.decode("", "")));
        clipRect.set(0, offset, canvasWidth, canvasHeight - offset);
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CCW);
        // No save or restore follows, so the clip stays in force for the items and for the
        // onDrawOver bands later in the same pass.
        c.clipRect(clipRect);
        c.clipPath(clipPath);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (hidden) {
            return;
        }
        int canvasWidth = c.getWidth();
        int canvasHeight = c.getHeight();
        int offset = calculateOffset(canvasHeight);
        paint.setColor(edgeStyle.startColor);
        c.drawRect(0, offset, edgeStyle.startWidth, canvasHeight - offset, paint);
        paint.setColor(edgeStyle.endColor);
        // For example, width 1000 with startWidth 200 and endWidth 150 gives bands of 0..200 and
        // 850..1000; when the two widths add up past the width, the end color is painted on top.
        c.drawRect(canvasWidth - edgeStyle.endWidth, offset, canvasWidth, canvasHeight - offset, paint);
    }

}
