/*
 * Describes one timeline cell: its clip, time range, scale and pixel size. timeAt turns a pixel
 * position into a source time, and a null clip marks a placeholder.
 */
package app.timeline2;

import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.track.TrackSizes;

public class ClipItem {
    public VideoClip2 clip;
    public float startTime;
    public float endTime;
    public int clipIndex;
    public float baseTime;
    public float scale;
    public long startUs;
    public long endUs;
    public int height;
    public int width;
    public int leftOffset;
    public float offset = 0;
    public float pixelOffset;

    private float computeOffset(int position) {
        // Clamps width/2 - position into 0..width: width 200 gives 60 at position 40, 0 at
        // position 150, and 200 at position -300.
        return Math.min(this.width, Math.max(this.width / 2.0f - position, 0));
    }

    public float timeAt(int position) {
        if (clip == null) return 0;
        float offset = computeOffset(position);
        // The pixel offset becomes seconds at scale times the minimum item width per second, is
        // added to baseTime, and is then mapped through the clip.
        float pixelsPerSecond = scale * TrackSizes.getItemMinWidth();
        float deltaTime = (offset) / pixelsPerSecond;
        float clipPosition = baseTime + deltaTime;
        long clipTimeUs = clip.mapFractionToTime(clipPosition);
        return clip.toSourceTime(clipTimeUs);
    }

    public String getSourcePath() {
        return clip.getMediaInfo().getPath();
    }

    public float getPixelWidth() {
        return (endTime - startTime) * TrackSizes.getItemMinWidth();
    }

    public boolean isPlaceholder() {
        return clip == null;
    }
}
