/*
 * Draws a seek bar with a rounded track and evenly spaced dots, each with a label, and highlights
 * the label nearest the thumb. init sets up the paints and density-based sizes once. onDraw draws
 * the track, lets AppCompatSeekBar draw over it, then lazily computes the dot positions and draws
 * the dots and labels. Positions stay cached until setIndicatorText replaces the labels, and
 * setCurrentProgress maps a label back to its dot's progress value.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import app.util.DensityUtils;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class FPSSeekbar extends AppCompatSeekBar {

    private Paint trackPaint;
    private int strokeWidth;
    private int textOffset;

    private Paint textPaint;
    private int textColor;
    private int trackColor;
    private int highlightColor;

    private int indicatorMargin;
    private int[] tickPositions;
    private int tickHalfOffset;

    private int labelWidth;
    private int halfLabelWidth;

    private int dotRadius;
    private float[] indicatorPositions;
    private String[] indicatorTexts = {
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")
    };

    private int viewHeight;
    private int trackWidth;
    private int maxValue;
    private float pixelsPerProgress;

    public FPSSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        trackPaint = new Paint();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        textColor = getResources().getColor(R.color.t7);
        trackColor = getResources().getColor(R.color.c4);
        highlightColor = getResources().getColor(R.color.np);

        trackPaint.setColor(trackColor);
        textPaint.setColor(textColor);

        // Text size in sp; the same value is used as the nominal label width when placing labels.
        labelWidth = (int) DensityUtils.spToPx(context, 14);
        halfLabelWidth = labelWidth / 2;
        textPaint.setTextSize(labelWidth);

        Typeface tf = ResourcesCompat.getFont(context, R.font.a);
        if (tf != null) {
            textPaint.setTypeface(tf);
        }

        strokeWidth = (int) DensityUtils.dpToPxFloat(context, 1);
        dotRadius = (int) DensityUtils.dpToPxFloat(context, 2);
        trackPaint.setStrokeWidth(strokeWidth);
        indicatorMargin = (int) DensityUtils.dpToPxFloat(context, 5);
        // The label baseline sits five margins (25 dp) below the track's center line.
        textOffset = indicatorMargin * 5;
    }

    /**
     * Needs at least two labels, since the spacing divides by count minus one. With max 100 and 5
     * labels the step is 25, giving ticks 0, 25, 50, 75, 100 and a half offset of 12.
     */
    private void computeTickPositions() {
        if (indicatorTexts == null) {
            return;
        }

        int countCount = indicatorTexts.length;
        tickPositions = new int[countCount];

        int max = getMax();
        int spliterWidth = max / (countCount - 1);
        tickHalfOffset = spliterWidth / 2;
        for (int i = 0; i < countCount; i++) {
            tickPositions[i] = i * spliterWidth;
        }
    }

    /**
     * Runs once per label set, because non-null positions return early. Dots are spaced evenly
     * across the width minus twice the left padding. With width 500 and padding 20, trackWidth is
     * 460, and 5 labels give dots at 20, 135, 250, 365 and 480. The end dots are pulled inward by
     * half the stroke width.
     */
    private void computeIndicatorPositions() {
        if (indicatorPositions != null || indicatorTexts == null) {
            return;
        }

        maxValue = getMax();
        trackWidth = getMeasuredWidth() - getPaddingLeft() * 2;
        int size = indicatorTexts.length;
        int lastIndex = size - 1;
        float ratio = 1.0f * trackWidth / lastIndex;
        indicatorPositions = new float[size];
        float halfStrokeWidth = strokeWidth / 2.0f;
        for (int position = 0; position < size; position++) {
            indicatorPositions[position] = position * ratio + getPaddingLeft();
            if (position == 0) {
                indicatorPositions[position] += halfStrokeWidth;
            } else if (position == lastIndex) {
                indicatorPositions[position] -= halfStrokeWidth;
            }
        }
        // Maps progress to pixels; with trackWidth 460 and max 100 this is 4.6 px per unit.
        pixelsPerProgress = 1.0f * trackWidth / maxValue;
        computeTickPositions();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        float cy = getMeasuredHeight() / 2.0f;
        // The track is drawn before super.onDraw, so the seek bar's own progress and thumb appear
        // on top of it.
        canvas.drawRoundRect(getPaddingLeft(), cy - strokeWidth, getMeasuredWidth() - getPaddingLeft(), cy + strokeWidth, dotRadius * 2, dotRadius * 2, trackPaint);

        super.onDraw(canvas);
        computeIndicatorPositions();
        if (cy == 0) {
            viewHeight = getMeasuredHeight();
            cy = viewHeight / 2.0f;
        }

        if (indicatorPositions != null) {
            int len = indicatorPositions.length;
            for (int i = 0; i < len; i++) {
                int progress = getProgress();
                int thumbPosition = (int) (progress * pixelsPerProgress) + getPaddingLeft();
                float computedPosition = indicatorPositions[i];
                trackPaint.setColor(textColor);
                // A label is highlighted when the thumb's x is within 10 px of its dot; progress
                // 50 at 4.6 px plus padding 20 gives 250, matching the third dot.
                textPaint.setColor(thumbPosition >= computedPosition - 10 && thumbPosition <= computedPosition + 10 ? highlightColor : trackColor);
                canvas.drawCircle(computedPosition, cy, dotRadius, trackPaint);
                float x = indicatorPositions[i];
                // The first label starts at its dot, middle labels are shifted left by half the
                // text size, and the last is shifted left by the full text size so it ends near
                // its dot.
                if (i > 0 && i < len - 1) {
                    x -= halfLabelWidth;
                } else if (i == len - 1) {
                    x -= labelWidth;
                }
                canvas.drawText(indicatorTexts[i], x, cy + textOffset, textPaint);

            }
        }
    }

    /**
     * Matches by exact text and sets progress to the label's index times max divided by count
     * minus one; with max 100 and 5 labels, the third label gives 50. An unknown name leaves
     * progress unchanged.
     */
    public void setCurrentProgress(String speedName) {
        if (indicatorTexts == null) {
            return;
        }
        int length = indicatorTexts.length;
        for (int i = 0; i < length; i++) {
            if (TextUtils.equals(speedName, indicatorTexts[i])) {
                setProgress(i * (getMax() / (length - 1)));
                break;
            }
        }
    }

    /**
     * Null is ignored. Clearing the cached positions forces them to be recomputed for the new
     * label count before the redraw.
     */
    public void setIndicatorText(String[] titles) {
        if (titles != null) {
            this.indicatorTexts = titles;
            indicatorPositions = null;
            computeIndicatorPositions();
            invalidate();
        }
    }
}
