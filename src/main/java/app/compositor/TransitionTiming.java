/*
 * Computes time values for transition rendering from the first surface of a FrameInfo or from a
 * ClipSnapshot. getPositionInfo turns the surface's timeline position into source positions, and
 * both progress methods give the fraction of the clip's overlap window reached, clamped to 0..1.
 * Every getPositionInfo call fills and returns the same static PositionInfo object, so callers
 * must read it before the next call.
 */
package app.compositor;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;

public class TransitionTiming {
    /**
     * Single shared instance; each call overwrites it rather than allocating a new one.
     */
    private final static PositionInfo sharedPositionInfo = new PositionInfo();

    private static boolean hasBothSurfaces(FrameInfo frameInfo) {
        return frameInfo != null && frameInfo.getFirstSurfaceHolder() != null &&
                frameInfo.getSecondSurfaceHolder() != null;
    }

    private static boolean hasBothClips(ClipSnapshot clipSnapshot) {
        return clipSnapshot != null && clipSnapshot.inFilter != null && clipSnapshot.outFilter != null;
    }

    public static PositionInfo getPositionInfo(FrameInfo frameInfo) {
        // On null input, real and revised positions come back as -1, and currentPositionUs keeps
        // the value from the previous call.
        sharedPositionInfo.realPositionUs = -1L;
        sharedPositionInfo.revisePositionUs = -1L;
        if (frameInfo == null) {
            return sharedPositionInfo;
        }
        VideoClipProperty vp = (VideoClipProperty) frameInfo.getFirstSurfaceHolder().getProperty();
        VideoClip baseClip = (VideoClip) vp.mData;
        // Takes the later of the property's start time and the clip's start: 2,000,000 against
        // 3,000,000 gives 3,000,000.
        long timelineUs = Math.max(0, vp.startTime - baseClip.getStartTime()) + baseClip.getStartTime();
        long sourceTimeUs = baseClip.toSourceTime(timelineUs) + baseClip.getStartOffset();
        sharedPositionInfo.realPositionUs = sourceTimeUs + frameInfo.getFirstSurfaceHolder().getPosition();
        // The surface position is capped at timelineDuration - 1, so the revised position stays
        // inside the clip.
        sharedPositionInfo.revisePositionUs = sourceTimeUs +
                Math.min(frameInfo.getFirstSurfaceHolder().getPosition(), baseClip.getTimelineDuration() - 1L);
        sharedPositionInfo.currentPositionUs = frameInfo.getTimestamp();
        return sharedPositionInfo;
    }

    public static float getProgress(FrameInfo frameInfo) {
        if (!hasBothSurfaces(frameInfo)) {
            return 0.0F;
        }
        VideoClipProperty vp = (VideoClipProperty) frameInfo.getFirstSurfaceHolder().getProperty();
        VideoClip baseClip = (VideoClip) vp.mData;
        long timelineUs = baseClip.toSourceTime(Math.max(0L,
                vp.startTime - baseClip.getStartTime()) + baseClip.getStartTime())
                + frameInfo.getFirstSurfaceHolder().getPosition();
        // Fraction of the overlap window: duration 5,000,000, overlap 1,000,000 and position
        // 4,500,000 give (4.5M - 4M) / 1M = 0.5.
        float progress = ((float) timelineUs - (baseClip.getTimelineDuration() -
                baseClip.getOverlapInfo().getValidDurationUs())) / baseClip.getOverlapInfo().getValidDurationUs();
        return Math.min(Math.max(0.0F, progress), 1.0F);
    }

    public static float getClipProgress(ClipSnapshot clipSnapshot) {
        if (!hasBothClips(clipSnapshot)) {
            return 0.0F;
        }
        VideoClip baseClip = clipSnapshot.inFilter.getClip();
        float duration = baseClip.getOverlapInfo().getValidDurationUs();
        float timelineDurationUs = baseClip.getTimelineDuration();
        // The overlap starts at startOffset + timelineDuration - overlap: offset 0, duration
        // 5,000,000 and overlap 1,000,000 give 4,000,000, so a startTime of 4,250,000 yields 0.25.
        float overlapStartUs = baseClip.getStartOffset() + timelineDurationUs - duration;
        float progress = (clipSnapshot.startTime - overlapStartUs) / duration;
        return Math.min(Math.max(0.0F, progress), 1.0F);
    }
}
