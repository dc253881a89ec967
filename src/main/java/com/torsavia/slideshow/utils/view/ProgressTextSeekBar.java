/*
 * Seek bar that draws a rounded label above the thumb, holding progressText or the progress number
 * if no text was set. onDraw lets the base class draw the bar, then places the label from the
 * thumb's x and top edge, using paints built once in the constructor.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import app.util2.AppUtils;
import app.util2.ViewUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class ProgressTextSeekBar extends AppCompatSeekBar {
    private final int labelColor = Color.parseColor(StringDecoder.decode("", ""));
    private String progressText;
    private final int labelBackgroundColor = Color.parseColor(StringDecoder.decode("", ""));
    private Paint titlePaint;
    private Paint progressPaint;
    /**
     * Field initialisers run after the superclass constructor, so getContext() is already
     * available for these size values.
     */
    private final float textSize = AppUtils.spToPx(getContext(), 15);
    private final float cornerRadius = ViewUtils.dpToPx(getContext(), 14.0f);
    private RectF rectF;

    public ProgressTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(labelColor);
        titlePaint.setTextSize(textSize);
        Typeface ct = ResourcesCompat.getFont(getContext(), R.font.a);
        titlePaint.setTypeface(ct);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(labelBackgroundColor);
        progressPaint.setAntiAlias(true);

        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int progress = getProgress();
        // Filled from progress only while null; after that the stored text is drawn unchanged
        // until setProgressText replaces it.
        if (progressText == null) {
            progressText = String.valueOf(progress);
        }

        // Maps progress onto the padded track: max 100, progress 50, width 600 and 50 px padding
        // on each side give 0.5 * 500 + 50 = 300.
        float thumbX = (float) (progress) / getMax() * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft();
        float textWidth = titlePaint.measureText(progressText);
        float textHeight = titlePaint.descent() - titlePaint.ascent();

        float textY = ViewUtils.dpToPx(getContext(), 12.0f);
        float thumbTop = getThumb().getBounds().top;
        // Vertical centre of the label, placed above the thumb
        float textBgY = thumbTop - textY - textHeight / 2;

        // The background box is the text size plus 20 px on each side horizontally and 10 px
        // vertically, in raw pixels.
        rectF.set(
                thumbX - textWidth / 2 - 20.0f,
                textBgY - textHeight / 2 - 10.0f,
                thumbX + textWidth / 2 + 20.0f,
                textBgY + textHeight / 2 + 10.0f
        );

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, progressPaint);

        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // just enough to centre the glyphs on textBgY.
        float textYPos = textBgY - (titlePaint.descent() + titlePaint.ascent()) / 2;
        canvas.drawText(progressText, thumbX, textYPos, titlePaint);
    }

    /**
     * Passing null switches back to the progress number at the next draw.
     */
    public void setProgressText(String text) {
        this.progressText = text;
    }
}
