/*
 * Draws an audio waveform as thin vertical bars on top of the scrolling surface provided by
 * InputSurface, plus a progress thumb. setAudio must come first: drawContent fetches the waveform
 * bytes from AudioDecoder on every draw and skips drawing until that path is set and data arrives.
 * getVisibleRange maps the scroll offset to a sample range, and drawBars samples that range every
 * 7 px. Bars before the progress position use the highlight color and the rest are grey.
 * releaseAudio cancels the load keyed by the same path and length.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.core.view.ViewCompat;

import app.build.AttrIds;

import app.export.AudioDecoder;

import app.image.GlLog;

import app.util2.AppUtils;

import strings.StringDecoder;

public class AudioSeekBar extends InputSurface {
    private final String TAG =  StringDecoder.decode("", "");

    private Paint barPaint;
    private int thumbRadius;
    private float barWidth;

    private byte[] waveform;
    private int waveColor;
    private int audioLength;
    private String audioPath; // Just one audio
    /**
     * Computed once, on the first draw that has data, and reused while it stays positive.
     */
    private float amplitudeScale;

    public AudioSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.audioSeekBarAttrs, defStyleAttr, 0);
        // Reads attribute index 0 as the bar width, defaulting to 2 dp; the paint stroke is half
        // that width.
        barWidth = ta.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, dm));
        ta.recycle();

        thumbRadius = AppUtils.dpToPx(context, 2f);

        barPaint = new Paint();
        barPaint.setColor(0xffb7e305);
        barPaint.setStrokeWidth(barWidth / 2);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Each bar shows the peak deviation from 128 within a window of about half a pixel's worth of
     * samples on each side, never less than 1. For a range of 250..450 drawn over 400 px, interval
     * is 201/400 ≈ 0.50 and extent becomes 1, so the bar at x=3 reads samples 250..252.
     */
    private void drawBars(Canvas canvas, int viewWidth, int start, int end) {
        int width = contentWidth - startOffset * 2;
        int position = (int) (width * progressRatio) + startOffset - scrollOffset;
        float interval = (float) (end - start + 1) / viewWidth;
        int extent = (int) (interval / 2);
        if (extent <= 0) {
            extent = 1;
        }

        for (int i = 3; i < viewWidth; i += 7) {
            int index = (int) (start + i * interval);
            int altitude = 0;
            for (int j = Math.max(0, index - extent); j <= Math.min(end, index + extent); j++) {
                if (altitude < Math.abs((waveform[j] & 0xff) - 128)) {
                    altitude = Math.abs((waveform[j] & 0xff) - 128);
                }
            }
            // The doubled peak is scaled by the drawable height times amplitudeScale over 128,
            // floored at 2 px and centered vertically.
            altitude *= 2;
            float height = (int) Math.ceil((altitude & 0xff)
                    * (getMeasuredHeight() - verticalPadding * 2 - thumbWidth) * amplitudeScale / 128);
            if (height < 2) {
                height = 2;
            }
            int centerY = getMeasuredHeight() / 2;

            // Compares the progress position, in view coordinates, with the bar's x to pick the
            // played or unplayed color.
            barPaint.setColor(position > i ? 0xffb7e305 : 0xffbdbdbd);

            canvas.drawLine(i, centerY - height / 2, i, centerY + height / 2, barPaint);
        }
    }

    /**
     * The thumb is clamped between the start and end positions given by scrollRatio and maxRatio.
     * It is skipped entirely when it lies fully outside the view.
     */
    private void drawThumb(Canvas canvas) {
        int width = contentWidth - startOffset * 2;
        int middle = (int) (width * progressRatio) + startOffset;
        middle -= scrollOffset;
        // 视频的起点
        float left = (int) (width * scrollRatio) + startOffset - scrollOffset;
        // 视频的终点
        float right = (int) (width * maxRatio) + startOffset - scrollOffset;
        int halfThumbWidth = thumbRadius / 2;
        if (middle - halfThumbWidth > getMeasuredWidth() || middle + halfThumbWidth < 0) {
            // The thumb is invisible
            return;
        }
        if (middle < left) {
            // The thumb moves over the left slider
            middle = (int) left;
        } else if (middle > right) {
            // The thumb moves over the right slider
            middle = (int) right;
        }

        paint.setColor(0xff07001a);
        canvas.drawRoundRect(middle - halfThumbWidth, verticalPadding, middle + halfThumbWidth,
                getMeasuredHeight() - verticalPadding, halfThumbWidth, halfThumbWidth, paint);
    }

    private void drawWaveform(Canvas canvas) {
        canvas.save();
        Rect clipRect = getBackgroundClipRect();
        Point range = getVisibleRange(clipRect.width());
        drawBars(canvas, clipRect.width(), range.x, range.y);
        canvas.restore();
    }

    /**
     * Converts scrolled pixels to sample indices, with both ends clamped to the last index. For
     * 1000 samples, an inner width of 2000, scrollOffset 600 and startOffset 100: scrollX is 500,
     * start is 250 and a 400 px view gives end 450.
     */
    private Point getVisibleRange(int width) {
        int offset = contentWidth - startOffset * 2;
        float scrollX = Math.max(scrollOffset - startOffset, 0);
        int start = (int) (scrollX * waveform.length / offset);
        if (start >= waveform.length) {
            start = waveform.length - 1;
        }
        int end = (int) (start + waveform.length * (float) width / offset);
        if (end >= waveform.length) {
            end = waveform.length - 1;
        }
        return new Point(start, end);
    }

    /**
     * Only the first call with a non-empty path or a positive length takes effect; later calls are
     * ignored. zoomInScale grows with length: 4,600,000 gives 4.6/2.3 + 1.5 = 3.5.
     */
    public void setAudio(String audioPath, int audioLength) {
        if (!TextUtils.isEmpty(this.audioPath)) {
            return;
        }
        if (this.audioLength > 0) {
            return;
        }
        this.audioPath = audioPath;
        this.audioLength = audioLength;
        this.zoomInScale = audioLength / 1.0E6f / 2.3F + 1.5F;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        GlLog.logErrorWithTag(TAG, StringDecoder.decode("", "") + this.audioPath);

        if (TextUtils.isEmpty(this.audioPath)) {
            return;
        }

        // The background color is filled before the waveform check, so it shows even while data is
        // missing.
        canvas.drawColor(waveColor);

        waveform = AudioDecoder.instance.getWaveform(this.audioPath, 0, audioLength);
        if (waveform == null || waveform.length <= 0) {
            return;
        }
        GlLog.logMessage(StringDecoder.decode("", "") + waveform.length);


        if (amplitudeScale <= 0) {
            int max = 0;
            for (byte waveform : waveform) {
                int value = waveform & 0xff;
                if (value > max) {
                    max = value;
                }
            }
            // Sets the loudest unsigned sample to map to 115.2; a maximum of 200 gives about
            // 0.576, and all-zero data gives 1.
            amplitudeScale = max > 0 ? 115.2F / max : 1;
        }

        drawWaveform(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the base drawing so the thumb sits above the waveform.
        drawThumb(canvas);
    }

    public void setColor(int color) {
        waveColor = color;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setProgress(float progress) {
        progressRatio = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Does nothing when no audio was set; the cancel arguments match the key used by getWaveform.
     */
    public void releaseAudio() {
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        AudioDecoder.instance.cancelLoading(audioPath, 0, audioLength);
    }
}
