/*
 * Converts between microseconds and track pixels using mPerSecondRenderSize, the pixels per second
 * of media. mPerBitmapWidthConvertTimestamp caches how many microseconds one minimum-width cell
 * covers, and both setters refresh it.
 */
package com.jalralin.track.seekbar;

import androidx.annotation.Keep;

import com.jalralin.track.TrackSizes;

@Keep
public class CellItemHelper
{
    private static float mPerSecondRenderSize = TrackSizes.getThumbSizeDp();
    private static long
            mPerBitmapWidthConvertTimestamp = offsetConvertTimestampUs(TrackSizes.getItemMinWidth());

    private CellItemHelper() {}

    /**
     * Example: 2,000,000 us at 60 px per second is 120 px, which with a 60 px minimum width is 2.0
     * cells.
     */
    public static float calculateCellCount(long timestamp)
    {
        float offset = timestampUsConvertOffset(timestamp);
        return offset / TrackSizes.getItemMinWidth();
    }

    public static float calculateCellWidthByRatio(float startRatio, float endRatio)
    {
        return (endRatio - startRatio) * TrackSizes.getItemMinWidth();
    }

    public static long getPerBitmapWidthConvertTimestamp()
    {
        return mPerBitmapWidthConvertTimestamp;
    }

    public static float getPerSecondRenderSize()
    {
        return mPerSecondRenderSize;
    }

    /**
     * Inverse of timestampUsConvertOffset, truncated toward zero: 120 px at 60 px per second is
     * 2,000,000 us.
     */
    public static long offsetConvertTimestampUs(float offset)
    {
        return (long) (offset * 1000 * 1000 / mPerSecondRenderSize);
    }

    public static void resetPerSecondRenderSize()
    {
        mPerSecondRenderSize = TrackSizes.getThumbSizeDp();
        updatePerBitmapWidthConvertTimestamp();
    }

    /**
     * Scales the current size rather than a fixed base, so repeated calls multiply. The result is
     * clamped to at least getZoomStep() and at most getSnapThreshold().
     */
    public static void setPerSecondRenderSize(float scaleSize)
    {
        float origin = mPerSecondRenderSize * scaleSize;
        origin = Math.min(TrackSizes.getSnapThreshold(), Math.max(origin, TrackSizes.getZoomStep()));
        mPerSecondRenderSize = origin;
        updatePerBitmapWidthConvertTimestamp();
    }

    public static float timestampUsConvertOffset(long timestamp)
    {
        float offset = timestamp / 1000.0f / 1000.0f;
        return offset * mPerSecondRenderSize;
    }

    private static void updatePerBitmapWidthConvertTimestamp()
    {
        mPerBitmapWidthConvertTimestamp = offsetConvertTimestampUs(TrackSizes.getItemMinWidth());
    }

}
