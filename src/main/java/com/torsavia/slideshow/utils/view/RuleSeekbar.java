/*
 * Seek bar that draws a row of stop dots and labels over a rounded track, with progress snapping
 * to the same stops. layoutDots computes the dot x positions once from the measured width, then
 * calls computeSnapPositions to build matching progress values; both are spaced in fifteenths with
 * the uneven 0, 1, 3, 5 pattern. snapToStop pulls a progress onto a nearby stop, and findValueAt
 * and setCurrentProgress map between stops and indicatorValues. onDraw highlights the label of the
 * dot under the thumb.
 */
package com.torsavia.slideshow.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import app.image.GlLog;
import app.util.DensityUtils;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class RuleSeekbar extends AppCompatSeekBar {
    private Paint trackPaint,
            labelPaint;
    private String[] indicatorLabels = {
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")};
    /**
     * Read by label index alongside indicatorLabels in findValueAt and setCurrentProgress.
     */
    private long[] indicatorValues = {};

    private int labelGap;

    private int dotRadius;
    private int labelOffset;

    private int strokeWidth;
    private int trackWidth;

    private int maxValue;
    private float[] dotPositions;
    private int edgeLabelWidth;
    private int labelHalfWidth;
    private int highlightColor;
    private int inactiveColor;
    private float pixelsPerUnit;
    private int activeColor;
    private int measuredHeight;
    private float[] snapPositions;
    private float snapStep;

    public RuleSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        setHapticFeedbackEnabled(true);
        // Snap stops and dot spacing are computed against this max of 100 unless it changes before
        // layoutDots runs.
        setMax(100);

        trackPaint = new Paint();

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);

        activeColor = getResources().getColor(R.color.t7);
        inactiveColor = getResources().getColor(R.color.c4);
        highlightColor = getResources().getColor(R.color.np);

        trackPaint.setColor(inactiveColor);
        labelPaint.setColor(activeColor);

        // 14 sp is used both as the label text size and as the width estimate for shifting labels
        // left in onDraw.
        edgeLabelWidth = (int) DensityUtils.spToPx(context, 14);
        labelHalfWidth = (edgeLabelWidth / 2);

        labelPaint.setTextSize(edgeLabelWidth);

        Typeface ct = ResourcesCompat.getFont(context, R.font.b);
        if (ct != null) {
            labelPaint.setTypeface(ct);
        }

        strokeWidth = (int) DensityUtils.dpToPx(context, 3.0f);
        dotRadius = (int) DensityUtils.dpToPx(context, 2.0f); // dot radius

        trackPaint.setStrokeWidth(strokeWidth);

        // labelGap is 5 dp and labelOffset is five times that, 25 dp, the distance from the track
        // centre down to the label baseline.
        labelOffset = (labelGap = (int) DensityUtils.dpToPx(context, 5.0f)) * 5;
    }

    private void computeSnapPositions() {
        if (indicatorLabels != null) {
            int count = indicatorLabels.length;
            snapPositions = new float[count];
            // Stops sit at 0, 1, 3, 5, ... fifteenths of the range
            snapStep = 1.0f * getMax() / 15.0f;
            for (int i = 0; i < count; i++) {
                // With the nine default labels the steps are 0, 1, 3, 5, 7, 9, 11, 13 and 15, so
                // the last stop lands on max; for max 100 the stops are about 0, 6.7, 20, 33.3 and
                // so on up to 100.
                int step = i == 1 ? 1 : (i == 0 ? 0 : i * 2 - 1);
                snapPositions[i] = step * snapStep;
            }
        }
    }

    /**
     * Each window runs from the stop minus half a step (first two stops) or a full step, to the
     * stop plus a step (half a step for the first). The first matching stop wins where windows
     * overlap. For max 100 the step is 6.67, so progress 25 falls in stop 2's window, 13.3 to
     * 26.7, and 20 is returned. Outside every window, or before the stops exist, progress comes
     * back unchanged.
     */
    public float snapToStop(int progress, boolean fromTouch) {
        if (snapPositions == null || snapStep == 0) {
            return progress;
        }

        for (int i = 0, length = snapPositions.length; i < length; ++i) {
            float snapValue = snapPositions[i];
            if (progress >= Math.abs(snapValue - (i <= 1 ? snapStep / 2f : snapStep))
                    && progress <= snapValue + (i != 0 ? snapStep : snapStep / 2f)) {
                GlLog.logMessage(StringDecoder.decode("", "") + snapValue + StringDecoder.decode("", "") + progress);
                // Only calls with fromTouch false give a haptic tick, and the flag asks for it
                // regardless of the system haptic setting.
                if (!fromTouch) {
                    performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
                return snapValue;
            }
        }
        return progress;
    }

    /**
     * The value listed for the stop at this progress; a progress off the stops comes back as it is.
     */
    public long findValueAt(float progress) {
        if (snapPositions != null) {
            for (int i = 0, length = snapPositions.length; i < length; i++) {
                // Floats are compared exactly, so only a value taken from snapPositions, such as a
                // snapToStop result, finds its entry.
                if (progress == snapPositions[i] && i < indicatorValues.length) {
                    return indicatorValues[i];
                }
            }
        }
        return (long) progress;
    }

    /**
     * Runs only while dotPositions is null, so positions stay fixed from the first computation
     * until setIndicatorText clears them.
     */
    public void layoutDots() {
        if (dotPositions == null && indicatorLabels != null) {
            maxValue = getMax();
            // Subtracts the left padding twice, so the track is laid out as if the right padding
            // matched the left.
            trackWidth = getMeasuredWidth() - (getPaddingLeft() * 2);
            int count = indicatorLabels.length;

            float dotGap = trackWidth * 1.0f / 15.0f;

            dotPositions = new float[count];

            // Half the stroke width pulls the end dots inward so they sit inside the track's
            // rounded ends.
            float offset = strokeWidth / 2.0f;

            for (int i = 0; i < count; i++) {
                int step = i == 1 ? 1 : (i == 0 ? 0 : i * 2 - 1);
                dotPositions[i] = step * dotGap + getPaddingLeft();
                if (i == 0) {
                    dotPositions[i] += offset;
                } else if (i == count - 1) {
                    dotPositions[i] -= offset;
                }
            }

            // Pixels per progress unit, used by onDraw to find the thumb's x from getProgress.
            pixelsPerUnit = trackWidth * 1.0f / maxValue;

            computeSnapPositions();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        trackPaint.setColor(inactiveColor);

        trackPaint.setStrokeWidth(strokeWidth);

        float midY = getMeasuredHeight() / 2f;
        // The track is twice the stroke width tall, centred on midY, with corner radius twice the
        // dot radius.
        canvas.drawRoundRect(getPaddingLeft(), midY - strokeWidth, getMeasuredWidth() - getPaddingLeft(),
                midY + strokeWidth, dotRadius * 2,
                dotRadius * 2, trackPaint);

        super.onDraw(canvas);

        layoutDots();

        if (midY == 0) {
            midY = (measuredHeight = getMeasuredHeight()) / 2f;
        }
        if (dotPositions == null) {
            return;
        }
        for (int i = 0, length = dotPositions.length; i < length; i++) {
            int progress = getProgress();
            // With max 100 on a 1000 px track, one unit is 10 px, so progress 20 sits 200 px past
            // the left padding; a dot within 10 px of that gets highlightColor on its label.
            int thumbHalf = (int) (progress * pixelsPerUnit) + getPaddingLeft();
            float dotPos = dotPositions[i];

            trackPaint.setColor(activeColor);
            labelPaint.setColor(thumbHalf >= dotPos - 10 && thumbHalf <= dotPos + 10 ? highlightColor : inactiveColor);

            canvas.drawCircle(dotPos, midY, dotRadius, trackPaint);

            float labelX = dotPos;
            // Middle labels shift left by half the text size and the last label by the full size,
            // so they roughly centre on or end at their dots.
            if (i > 0 && i < length - 1) {
                labelX -= labelHalfWidth;
            } else if (i == length - 1) {
                labelX -= edgeLabelWidth;
            }

            // Only even indices get text, which is five of the nine default labels, while every
            // index gets a dot.
            if (i % 2 == 0) {
                canvas.drawText(indicatorLabels[i], labelX, midY + labelOffset, labelPaint);
            }
        }
    }

    /**
     * Finds the label index whose indicatorValues entry equals value, then moves progress to the
     * stop snapped from that index's share of max. For max 100 and nine labels, 100 / 8 is 12 by
     * integer division, so index 2 gives 24, which snapToStop turns into 20. Passing true skips
     * the haptic tick, and with no match progress is left alone.
     */
    public void setCurrentProgress(long value) {
        if (indicatorLabels != null) {
            for (int i = 0, length = indicatorLabels.length; i < length; i++) {
                if (value == indicatorValues[i]) {
                    int labelIndex = (int) snapToStop(i * (getMax() / (length - 1)), true);
                    GlLog.logMessage(StringDecoder.decode("", "") + labelIndex);
                    setProgress(labelIndex);
                    break;
                }
            }
        }
    }

    /**
     * Null is ignored; otherwise the cached dot and snap positions are rebuilt for the new label
     * count and the view is redrawn.
     */
    public void setIndicatorText(String[] texts) {
        if (texts != null) {
            indicatorLabels = texts;
            dotPositions = null;
            layoutDots();
            invalidate();
        }
    }
}
