/*
 * Computes a clip's time ranges in microseconds and converts between playback progress and source
 * time. It uses a speed curve when the clip has speed points and a constant playback speed
 * otherwise. initClipBounds fills every range field from the media info, and setTrimRange narrows
 * the played window after checking it. Both end by storing start and end as fractions of the trim
 * window.
 */
package com.jalralin.instashot.videoengine;

import app.util.DecimalValue;

import com.jalralin.instashot.player.CurveSpeedNode;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.SpeedUtils;

import java.util.List;

public class ClipRangeHelper {
    private final VideoClip clip;

    public ClipRangeHelper(VideoClip clip) {
        this.clip = clip;
    }

    /**
     * Converts media seconds to microseconds; images start at 0, and other media start at the
     * media start time (never below 0) and end one duration later. For example, a start of 1.5 s
     * and a duration of 4 s give trim 1,500,000 to 5,500,000.
     */
    public void initClipBounds() {
        ClipState mediaInfo = clip.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        if (clip.isImage()) {
            clip.trimStart = 0;
            clip.trimEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong();
        } else {
            clip.trimStart = Math.max(new DecimalValue(mediaInfo.getStartTime()).multiply(1.0E6).toLong(), 0L);
            clip.trimEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong() + clip.trimStart;
        }
        clip.rangeStart = clip.trimStart;
        clip.rangeEnd = clip.trimEnd;
        clip.startTime = clip.rangeStart;
        clip.endTime = clip.rangeEnd;
        clip.duration = clip.sourceDuration = (clip.rangeEnd - clip.rangeStart);
        normalizeClipProgress(this.clip);
    }

    /**
     * Requires a non-negative start, an end of at least 500, a span of at least 500 and, for
     * non-images, a span no longer than sourceDuration.
     */
    private boolean isValidRange(long startTime, long endTime) {
        if (startTime < 0 || endTime < 500) {
            return false;
        }
        if (startTime + 500 <= endTime) {
            // Images don't need duration
            return clip.isImage() || (endTime - startTime <= clip.sourceDuration);
        }
        return false;
    }

    /**
     * Returns false and changes nothing when the range fails the check. Otherwise it sets the
     * window and then updates the time mapper, overlap and transitions in that order before
     * recomputing progress.
     */
    public boolean setTrimRange(long startTime, long endTime) {
        if (!isValidRange(startTime, endTime)) {
            return false;
        }
        if (startTime == 0 && endTime == 0) {
            clip.startTime = startTime;
            clip.endTime = clip.sourceDuration;
            clip.duration = clip.endTime;
        } else {
            clip.startTime = startTime;
            clip.endTime = endTime;
            clip.duration = endTime - startTime;
        }
        clip.updateTimeMapper();
        clip.updateMaxOverlap();
        clip.updateTransitionTimes();

        normalizeClipProgress(this.clip);
        return true;
    }

    /**
     * Stores start and end times as fractions of the trim window, clamped to 0..1. For example,
     * trim 1,000,000 to 5,000,000 with start 2,000,000 gives 0.25, and a start before trimStart
     * gives 0.
     */
    public static void normalizeClipProgress(VideoClip videoClip) {
        if (videoClip == null) {
            return;
        }
        float progress = getProgressFraction(videoClip.getStartTime(), videoClip.getTrimStart(), videoClip.getTrimEnd());
        progress = progress < 0 ? 0.0f : progress;
        progress = Math.min(1.0f, progress);
        progress = Math.max(0.0f, progress);
        videoClip.setStartProgress(progress);

        progress = getProgressFraction(videoClip.getEndTime(), videoClip.getTrimStart(), videoClip.getTrimEnd());
        progress = Math.abs(1 - progress) < 0 ? 1 : progress;
        progress = Math.min(1.0f, progress);
        progress = Math.max(0.0f, progress);
        videoClip.setEndProgress(progress);
    }

    /**
     * Same as normalizeClipProgress, except that the progress values are left unchanged when
     * either trim bound is negative.
     */
    public static void normalizeMediaProgress(VideoClip audioClip) {
        if (audioClip == null) {
            return;
        }
        if (audioClip.getTrimStart() < 0 || audioClip.getTrimEnd() < 0) {
            return;
        }
        float progress = getProgressFraction(audioClip.getStartTime(), audioClip.getTrimStart(), audioClip.getTrimEnd());
        progress = progress < 0 ? 0.0f : progress;
        progress = Math.min(1.0f, progress);
        progress = Math.max(0.0f, progress);
        audioClip.setStartProgress(progress);

        progress =  getProgressFraction(audioClip.getEndTime(), audioClip.getTrimStart(), audioClip.getTrimEnd());
        progress = Math.abs(1 - progress) < 0 ? 1 : progress;
        progress = Math.min(1.0f, progress);
        progress = Math.max(0.0f, progress);
        audioClip.setEndProgress(progress);
    }

    /**
     * Returns 0 for negative bounds or an empty window instead of dividing by zero. The result is
     * not clamped, so times outside the window give values below 0 or above 1.
     */
    public static float getProgressFraction(long progress, long startTime, long endTime) {
        if (startTime < 0 || endTime < 0)
            return 0.0f;
        if (startTime == endTime)
            return 0.0f;
        return (progress - startTime) * 1.0f / (endTime - startTime);
    }

    /**
     * Clamps progress to 0..1, then maps it through a speed curve when the clip has speed points,
     * or scales the source duration and converts it with the playback speed.
     */
    public static long getTimeAtProgress(VideoClip videoClip, long sourceDuration, float progress) {
        progress = Math.min(1.0f, Math.max(0.0f, progress));
        if (videoClip.hasSpeedPoints()) {
            SpeedCurve spline = createTimelineMapper(videoClip.getSpeedPoints(), sourceDuration);
            return spline.progressToTime(progress);
        } else {
            long duration = new DecimalValue(progress).multiply(sourceDuration).toLong();
            return SpeedUtils.calculateDuration(duration, videoClip.getPlaybackSpeed());
        }
    }

    /**
     * Null or empty speed points leave the duration as it is.
     */
    public static long getSourceTime(List<CurveSpeedNode> speedPoints, long sourceDuration) {
        if (speedPoints == null || speedPoints.isEmpty()) {
            return sourceDuration;
        }
        SpeedCurve spline = createTimelineMapper(speedPoints, sourceDuration);
        return spline.getTotalDuration();
    }

    /**
     * Maps the offset and adds it to startTime; at constant speed the offset is multiplied by the
     * playback speed, so an offset of 1,000,000 at speed 2 adds 2,000,000.
     */
    public static long getTimeAtOffset(VideoClip videoClip, long startTime, long endTime, long offset) {
        long result = videoClip.hasSpeedPoints() ?
                createTimelineMapper(videoClip.getSpeedPoints(), endTime - startTime).mapToPlayTime(offset) :
                new DecimalValue(offset).multiply(videoClip.getPlaybackSpeed()).toLong();
        return startTime + result;
    }

    public static SpeedCurve createTimelineMapper(List<CurveSpeedNode> speedPoints, long sourceDuration) {
        SpeedCurve curve = new SpeedCurve();
        curve.setPointArray(CurveSpeedNode.toArray(speedPoints), sourceDuration);
        return curve;
    }

    /**
     * Interpolates linearly and clamps to startTime..endTime. For example, 1,000,000 to 3,000,000
     * gives 2,000,000 at 0.5 and 3,000,000 at 1.5; negative bounds give 0.
     */
    public static long interpolateTime(long startTime, long endTime, float progress) {
        if (startTime < 0 || endTime < 0) {
            return 0;
        }
        long duration = new DecimalValue(progress).multiply(endTime - startTime).toLong();
        duration = startTime + duration;
        if (duration < startTime) {
            duration = startTime;
        } else if (duration > endTime) {
            duration = endTime;
        }
        return duration;
    }
}
