/*
 * Draws a faint full-circle track with a white arc over it. The arc is either a clockwise sweep
 * from the top sized by the stored progress or, while indeterminate, a quarter arc that advances
 * each frame by requesting its own next draw.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the download progress (0 to 100), or, while indeterminate,
 * shows a quarter arc that turns.
 */
public class CircularProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private float progress;
    /**
     * Where the indeterminate arc begins, in degrees; it moves 6 on each indeterminate draw and is
     * kept below 360.
     */
    private float startAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public boolean isIndeterminate() {
        return indeterminate;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void setProgress(float progress) {
        // Values outside 0 to 100 are clamped, so 150 draws a full ring and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so insetting the oval by half its width keeps the
        // whole ring inside the padded area.
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, trackPaint);
        if (indeterminate) {
            canvas.drawArc(bounds, startAngle, 90, false, arcPaint);
            // This loop runs only while indeterminate: each draw moves the arc 6 degrees and
            // requests another frame, so one turn takes 60 frames.
            startAngle = (startAngle + 6) % 360;
            postInvalidateOnAnimation();
        } else {
            // -90 puts the start at twelve o'clock; progress 25 sweeps 90 degrees clockwise.
            canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
        }
    }
}
