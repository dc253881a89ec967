/*
 * Derives timing values from player FrameInfo or a ClipState: the source-time range of the first
 * surface's frame, and 0–1 progress through the clip's overlap region. getFrameTimeInfo fills and
 * returns one shared static instance, so each call overwrites the previous result, and callers
 * must copy the values before calling again.
 */
package render;

import com.jalralin.instashot.player.FrameInfo;
import com.jalralin.instashot.player.VideoClipProperty;

import com.jalralin.instashot.videoengine.VideoClip2;

public class FrameTimeUtils {
    private static final FrameTimeInfo cachedInfo = new FrameTimeInfo();

    private static boolean hasBothSurfaces(FrameInfo frameInfo) {
        return frameInfo != null
                && frameInfo.getFirstSurfaceHolder() != null
                && frameInfo.getSecondSurfaceHolder() != null;
    }

    private static boolean hasBothTracks(ClipState trackState) {
        if (trackState == null) {
            return false;
        }
        return null != trackState.sourceFilter && null != trackState.targetFilter;
    }

    public static FrameTimeInfo getFrameTimeInfo(FrameInfo frameInfo) {
        FrameTimeInfo info = cachedInfo;
        // -1 marks an unknown range; it is left in place when frameInfo is null.
        info.start = -1;
        info.end = -1;

        if (frameInfo == null) {
            return info;
        }

        VideoClipProperty vcp = (VideoClipProperty) frameInfo.getFirstSurfaceHolder().getProperty();
        VideoClip2 videoClip = (VideoClip2) vcp.mData;

        // The player's start time relative to the clip start, floored at 0, is converted to source
        // time and offset by the media time offset.
        long clipStart = videoClip.toSourceTime(Math.max(0, vcp.startTime - videoClip.getStartTime()) + videoClip.getStartTime()) + videoClip.getMediaTimeOffset();
        info.start = clipStart + frameInfo.getFirstSurfaceHolder().getPosition();
        // Caps the position at one unit before the timeline duration, so end stays inside the clip
        // even when start does not.
        info.end = clipStart + Math.min(frameInfo.getFirstSurfaceHolder().getPosition(), videoClip.getTimelineDuration() - 1);
        info.timestamp = frameInfo.getTimestamp();
        return info;
    }

    public static float getProgress(FrameInfo frameInfo) {
        if (!hasBothSurfaces(frameInfo)) {
            return 0.0f;
        }
        VideoClipProperty vcp = (VideoClipProperty) frameInfo.getFirstSurfaceHolder().getProperty();
        VideoClip2 videoClip = (VideoClip2) vcp.mData;
        float clipStart = videoClip.toSourceTime(Math.max(0, vcp.startTime - videoClip.getStartTime()) + videoClip.getStartTime()) + frameInfo.getFirstSurfaceHolder().getPosition();
        float overlapStart = videoClip.getTimelineDuration() - videoClip.getOverlapInfo().getEffectiveTimeUs();
        float overlapDuration = videoClip.getOverlapInfo().getEffectiveTimeUs();
        // For example, a duration of 5,000,000 with an effective overlap of 1,000,000 gives
        // overlapStart 4,000,000. A clipStart of 4,500,000 then gives 0.5, clamped to [0, 1].
        return Math.min(Math.max(0.0f, (clipStart - overlapStart) / overlapDuration), 1.0f);
    }

    public static float getTrackProgress(ClipState state) {
        if (!hasBothTracks(state)) {
            return 0.0f;
        }
        VideoClip2 videoClip = state.sourceFilter.getClip();
        float overlapDuration = videoClip.getOverlapInfo().getEffectiveTimeUs();
        float timelineDuration = videoClip.getTimelineDuration();
        // Unlike getProgress, this adds the media time offset to the overlap start and measures
        // the state's startTime against it.
        float overlapStart = videoClip.getMediaTimeOffset() + timelineDuration - overlapDuration;
        return Math.min(Math.max(0, (state.startTime - overlapStart) / overlapDuration), 1.0f);
    }
}
