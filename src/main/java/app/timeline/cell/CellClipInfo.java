/*
 * Holds the timing and pixel layout of one timeline cell and converts a pixel offset within it to
 * a time of its media clip.
 */
package app.timeline.cell;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.track.TrackDimens;

public class CellClipInfo {
    public VideoClip mediaClip;
    public float startTime;
    public float endTime;
    public long startUs;
    public long endUs;
    public int widthPx;
    public int position;
    public float leftOffset;
    public int offsetPx;
    public float clipScale;
    public float pxPerUnit;
    public int trackIndex;
    public float progress = 0.0F;

    // Distance from x to the middle of the cell, clamped to the cell width
    private float centerOffset(int x) {
        // For widthPx 100, x 20 gives 30, while x 80 gives 0 because the negative result is
        // clamped.
        return Math.min((float) this.widthPx, Math.max((float) this.widthPx / 2.0F - (float) x, 0.0F));
    }

    /**
     * An unbound cell gives 0. Otherwise the clamped offset is divided by pxPerUnit times the
     * timeline height and added to leftOffset: offset 30, pxPerUnit 0.5 and height 60 give
     * leftOffset plus 1, which the clip then converts.
     */
    public float getTimeAt(int x) {
        if (mediaClip == null) {
            return 0.0F;
        } else {
            float centerOffset = centerOffset(x);
            float timeline = pxPerUnit * TrackDimens.getTimelineHeight();
            float time = leftOffset + (centerOffset / timeline);
            long sourceTime = mediaClip.getSpeedAdjustedTime(time);
            return mediaClip.toSourceTime(sourceTime);
        }
    }

    /**
     * Requires a bound cell; an unbound one throws NullPointerException here.
     */
    public String getSourcePath() {
        return this.mediaClip.getMediaInfo().getFilePath();
    }

    public float getDisplayWidth() {
        return (endTime - startTime) * TrackDimens.getTimelineHeight();
    }

    public boolean isUnbound() {
        return mediaClip == null;
    }
}
