/*
 * Draws a brush-size preview: an outer filled circle as wide as the view, and inside it a circle
 * of the brush color whose diameter is currentSize. setCurrentProgress takes the progress as a
 * percent, maps it linearly onto a size between minSize and maxSize, and redraws.
 */
package com.torsavia.slideshow.photo.edit.brush;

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

public class CircleBrushSize extends View {
    private float currentSize;//当前笔刷大小
    private float maxSize;//最大画笔
    private float minSize;//最小画笔
    private final Paint outerPaint;//笔刷背景画笔
    private final Paint innerPaint;//笔刷颜色画笔
    private int internalColor = Color.parseColor(StringDecoder.decode("", ""));
    private int outSideColor = Color.parseColor(StringDecoder.decode("", ""));
    private final int defaultSize = 25;//默认定义的画笔进度
    private int currentProgress = defaultSize;//当前画笔进度


    public CircleBrushSize(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBrushSize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.circleBrushSize, 0, 0);

        // Both colors are read only when index 1 has a value; otherwise the field defaults stay.
        if (typedArray.hasValue(1)) {
            outSideColor = typedArray.getColor(1, Color.parseColor(StringDecoder.decode("", "")));
            internalColor = typedArray.getColor(0, Color.parseColor(StringDecoder.decode("", "")));
        }
        typedArray.recycle();


        //设置笔刷大小
        maxSize = ViewUtils.dpToPx(context, 24f);
        minSize = ViewUtils.dpToPx(context, 2f);
        // 7.5 dp matches getBrushSize for the default progress 25: 2 + (24 - 2) * 0.25 = 7.5.
        currentSize = ViewUtils.dpToPx(context, 7.5f);

        //绘制画笔和填充色
        innerPaint = new Paint();
        innerPaint.setColor(internalColor);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);

        outerPaint = new Paint();
        outerPaint.setColor(outSideColor);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);
    }


    /**
     * Maps progress as a percent onto minSize..maxSize and clamps the result, so 50 gives 2 + 22 *
     * 0.5 = 13 dp, 150 gives maxSize and -10 gives minSize.
     */
    private float getBrushSize() {
        float progressPercent = currentProgress * 1.0f / 100;
        float size = Math.max(minSize, minSize + (maxSize - minSize) * progressPercent);
        return Math.min(maxSize, size);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public float getCurrentSize() {
        return currentSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制圆形笔刷
        int w = getWidth();
        // Height is taken from the width, so in a taller view the circles sit in a square at the
        // top.
        int h = w;
        //笔刷颜色为黑色时，外圈换用另一种颜色
        outerPaint.setColor(internalColor == Color.BLACK ? Color.parseColor(StringDecoder.decode("", "")) : outSideColor);
        //画出外圈圆形
        canvas.drawCircle(w / 2.0f, h / 2.0f, w / 2.0f, outerPaint);
        //画出真正笔刷颜色和大小
        canvas.drawCircle(w / 2f, h / 2f, currentSize / 2, innerPaint);
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
        this.currentSize = getBrushSize();
        //重绘
        invalidate();
    }

    /**
     * Only stores the size; currentProgress is not changed, and nothing is redrawn until the next
     * invalidate.
     */
    public void setCurrentSize(float currentSize) {
        this.currentSize = currentSize;
    }

    /**
     * Updates the paint but does not call invalidate, unlike setCurrentProgress.
     */
    public void setInternalColor(int internalColor) {
        this.internalColor = internalColor;
        innerPaint.setColor(internalColor);
    }
}
