/*
 * Draws a color swatch: a filled circle in internalColor with a 1 dp stroke ring in outSideColor.
 * A selected flag, set from XML or setIsSelected, enlarges the circle, and each setter updates its
 * paint and redraws.
 */
package com.torsavia.slideshow.photo.edit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.build.AttrIds;

import strings.StringDecoder;

import app.util2.ViewUtils;

public class ColorCircle extends View {
    private int internalColor = Color.parseColor(StringDecoder.decode("", ""));//圆形填充颜色
    private int outSideColor = Color.parseColor(StringDecoder.decode("", ""));//圆形外圈边框颜色
    private final Paint innerPaint;//内部圆的画笔
    private final Paint outerPaint;//最外圈的画笔
    /**
     * This view's own selection flag, separate from View's built-in selected state.
     */
    private boolean selected;

    public ColorCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.colorCircle);

        internalColor = typedArray.getColor(0, internalColor);
        outSideColor = typedArray.getColor(2, outSideColor);
        selected = typedArray.getBoolean(1, selected);

        typedArray.recycle();

        //绘制画笔和填充色
        innerPaint = new Paint();
        innerPaint.setColor(internalColor);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        outerPaint = new Paint();
        outerPaint.setColor(outSideColor);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1f));
        outerPaint.setAntiAlias(true);
    }

    public int getColor() {
        return internalColor;
    }

    /**
     * Returns the view's own flag, not the state that View.setSelected changes, since that method
     * is not overridden here.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The radius follows the height: 3/4 of it when selected and half otherwise, so for h = 40
        // the radii are 30 and 20, and the larger circle reaches past a view that tall.
        if (selected) {
            //画出圆形填充色
            canvas.drawCircle(w / 2f, h / 2f, h / 4f * 3, innerPaint);
            // The stroke is drawn after the fill so the ring lies over the fill's edge.
            canvas.drawCircle(w / 2f, h / 2f, h / 4f * 3, outerPaint);
        } else {
            //画出圆形填充色
            canvas.drawCircle(w / 2f, h / 2f, h / 2f, innerPaint);
            canvas.drawCircle(w / 2f, h / 2f, h / 2f, outerPaint);
        }
    }

    public void setInternalColor(int internalColor) {
        this.internalColor = internalColor;
        innerPaint.setColor(internalColor);
        invalidate();
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setOutSideColor(int outSideColor) {
        this.outSideColor = outSideColor;
        outerPaint.setColor(outSideColor);
        invalidate();
    }
}
