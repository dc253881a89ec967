/*
 * Draws the background of an AdsorptionSeekBar: a white dot at each ratio returned by
 * getAdsortPercent(), and a white horizontal bar between the adsorb ratio and the current
 * progress. A ratio maps to x as thumbSize/2 + availableWidth * ratio, and both shapes are centred
 * vertically in the bar. dotRadius and strokeWidth stay 0 until their setters are called, so dots
 * and bar have no size until then. The bar reads progress and max from the seek bar on every draw.
 */
package com.fenmelio.android.verticalslidevar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

public class AdsorptionPainter implements AdsorptionSeekBar.OnDrawBackgroundListener {

    private Paint paint = new Paint();

    private float adsorbRatio;
    private ColorDrawable progressDrawable;
    private float dotRadius;
    private int strokeWidth;

    private AdsorptionSeekBar seekBar;

    public AdsorptionPainter(float adsorbPercent, AdsorptionSeekBar seekBar) {
        adsorbRatio = adsorbPercent;
        this.seekBar = seekBar;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        progressDrawable = new ColorDrawable(0xFFFFFFFF);
    }

    private void drawDots(Canvas canvas) {
        float availableWidth = seekBar.getAvailableWidth();
        for (float ratio : seekBar.getAdsortPercent()) {
            canvas.drawCircle(
                    seekBar.getThumbSize()/2f + (availableWidth * ratio),
                    seekBar.getHeight() / 2f ,
                    dotRadius,
                    paint);
        }
    }

    private void drawProgress(Canvas canvas) {
        float progress = seekBar.getProgress();
        final float start;
        final float end;
        final float availableWidth = seekBar.getAvailableWidth();
        // Picks the ends so the bar always runs left to right, from whichever of the adsorb point
        // and the progress is smaller. Example with max 100, adsorbRatio 0.5, availableWidth 200
        // and thumb 20: progress 80 gives start 110 and end 170. Progress 20 gives start 50 and
        // end 110.
        if (progress > adsorbRatio * seekBar.getMax()) {
            start = seekBar.getThumbSize()/2f + adsorbRatio * availableWidth;
            end = seekBar.getThumbSize()/2f + availableWidth * progress / seekBar.getMax();
        } else {
            end = seekBar.getThumbSize()/2f + adsorbRatio * availableWidth;
            start = seekBar.getThumbSize()/2f + availableWidth * progress / seekBar.getMax();
        }

        // Coordinates are truncated to int. The bar is strokeWidth tall and centred on half the
        // seek bar's height.
        progressDrawable.setBounds(
                (int)start,
                (int)(seekBar.getHeight()/2f - strokeWidth/2f),
                (int) end,
                (int)(seekBar.getHeight()/2f + strokeWidth/2f));
        progressDrawable.draw(canvas);
    }

    @Override
    public void onDrawBackground(Canvas canvas) {
        drawDots(canvas);
        drawProgress(canvas);
    }


    public void setDotRadius(float dotRadius) {
        this.dotRadius = dotRadius;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
