/*
 * Maps a VideoClip2's times to and from 0–1 fractions of its source span, trims it, rebuilds its
 * bounds from media info, and converts progress or offsets through a SpeedCurve or the clip's
 * constant speed. Instance methods write the wrapped clip's fields directly and end with
 * clampProgress, so the stored fractions match the new times. Static helpers keep no state and
 * build a new SpeedCurve on each call.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.SpeedUtils;
import app.util.DecimalValue;

import java.util.List;

public class ClipTimeHelper {
    private final VideoClip2 clip;

    public ClipTimeHelper(VideoClip2 clip) {
        this.clip = clip;
    }

    // The range must span at least 500 and, unless the media is an image, fit within the extra duration.
    private boolean isValidRange(long start, long end) {
        // Example: start 0, end 400 fails; for a video with extraDuration 3,000, start 1,000 and
        // end 5,000 fail because the span is 4,000.
        return start >= 0 && end >= 500L && start + 500L <= end && (this.clip.isImageMedia() || end - start <= this.clip.extraDuration);
    }

    public static void clampKeyframe(VideoClip videoClip) {
        if (videoClip != null && videoClip.getStartTime() >= 0 && videoClip.getEndTime() >= 0) {
            // Stores where the range start and end fall within the start and end times as
            // fractions clamped to 0–1; a negative time skips all of it.
            float startFraction = computeFraction(videoClip.getRangeStart(), videoClip.getStartTime(), videoClip.getEndTime());
            if (startFraction < 0.0f) {
                startFraction = 0.0f;
            }
            videoClip.setStartProgress(Math.max(0.0f, Math.min(1.0f, startFraction)));
            float endFraction = computeFraction(videoClip.getRangeEnd(), videoClip.getStartTime(), videoClip.getEndTime());
            if (Math.abs(1.0f - endFraction) < 0.0f) {
                endFraction = 1.0f;
            }
            videoClip.setEndProgress(Math.max(0.0f, Math.min(1.0f, endFraction)));
        }
    }

    public static void clampProgress(VideoClip2 videoClip2) {
        if (videoClip2 != null) {
            // Example: sourceStart 0, sourceEnd 10,000,000 and startTime 2,500,000 give a
            // transition progress of 0.25; endTime's fraction goes to speed scale.
            float startFraction = computeFraction(videoClip2.getStartTime(), videoClip2.getSourceStart(), videoClip2.getSourceEnd());
            if (startFraction < 0.0f) {
                startFraction = 0.0f;
            }
            videoClip2.setTransitionProgress(Math.max(0.0f, Math.min(1.0f, startFraction)));
            float endFraction = computeFraction(videoClip2.getEndTime(), videoClip2.getSourceStart(), videoClip2.getSourceEnd());
            if (Math.abs(1.0f - endFraction) < 0.0f) {
                endFraction = 1.0f;
            }
            videoClip2.setSpeedScale(Math.max(0.0f, Math.min(1.0f, endFraction)));
        }
    }

    public static SpeedCurve createTimeline(List<CurvePoint> list, long duration) {
        SpeedCurve speedCurve = new SpeedCurve();
        speedCurve.setPointList(list, duration);
        return speedCurve;
    }

    public static long getTimelinePosition(List<CurvePoint> list, long duration) {
        // A null or empty list means constant speed, so the duration comes back unchanged.
        return (list == null || list.isEmpty()) ? duration : createTimeline(list, duration).getTotalDuration();
    }

    public void resetBounds() {
        MediaInfo mediaInfo = this.clip.getMediaInfo();
        if (mediaInfo != null) {
            if (this.clip.isImageMedia()) {
                this.clip.sourceStart = 0;
                // Durations are scaled by 1,000,000, so 2.5 becomes 2,500,000; images always start
                // at 0.
                this.clip.sourceEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong();
            } else {
                // A negative offset clamps to 0, and the end adds the start so the span equals the
                // duration.
                this.clip.sourceStart = Math.max(new DecimalValue(mediaInfo.getStartOffset()).multiply(1.0E6).toLong(), 0L);
                this.clip.sourceEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong() + this.clip.sourceStart;
            }
            // Trim, play and source bounds all become the full span, so clampProgress then stores
            // 0 and 1 for a non-empty span.
            this.clip.trimStart = this.clip.sourceStart;
            this.clip.trimEnd = this.clip.sourceEnd;
            this.clip.startTime = this.clip.sourceStart;
            this.clip.endTime = this.clip.sourceEnd;
            this.clip.duration = this.clip.endTime - this.clip.startTime;
            this.clip.extraDuration = this.clip.endTime - this.clip.startTime;
            clampProgress(this.clip);
        }
    }

    public boolean trimTo(long start, long end) {
        // An invalid range returns false before any field changes.
        if (!isValidRange(start, end)) {
            return false;
        }
        if (start != 0 || end != 0) {
            this.clip.startTime = start;
            this.clip.endTime = end;
            this.clip.duration = end - start;
        } else {
            this.clip.startTime = start;
            this.clip.endTime = this.clip.extraDuration;
            this.clip.duration = this.clip.extraDuration;
        }
        this.clip.refreshSpeedMapper();
        this.clip.updateMaxOverlapDuration();
        this.clip.updateTransitionInfo();
        clampProgress(this.clip);
        return true;
    }

    public static float computeFraction(long time, long start, long end) {
        if (start >= 0 && end >= 0) {
            // Returns 0 for negative bounds or an empty span, which avoids division by zero; times
            // outside the span give values outside 0–1. Example: 3,000 within 2,000–6,000 gives
            // 0.25.
            return start == end ? 0.0f : ((float) (time - start)) / (end - start);
        }
        return 0.0f;
    }

    public static long interpolateTime(long start, long end, float fraction) {
        if (start < 0 || end < 0) {
            return 0;
        }
        // Example: 1,000 to 3,000 at 0.5 gives 2,000; results are clamped to the span.
        long time = new DecimalValue(fraction).multiply(end - start).toLong() + start;
        if (time < start) {
            return start;
        }
        return time > end ? end : time;
    }

    public static long computeSpeedTime(VideoClip2 videoClip2, long duration, float progress) {
        // With speed points the curve maps progress; otherwise progress 0.5 of 4,000,000 gives
        // 2,000,000 before SpeedUtils adjusts it for the clip's speed.
        float min = Math.min(1.0f, Math.max(0.0f, progress));
        return videoClip2.hasSpeedPoints() ? createTimeline(videoClip2.getCurveSpeedPoints(), duration).progressToTime(min) : SpeedUtils.calculateDuration(new DecimalValue(min).multiply(duration).toLong(), videoClip2.getSpeed());
    }

    public static long computeFrameTime(VideoClip2 videoClip2, long start, long end, long offset) {
        // Without speed points the offset is multiplied by the speed, so start 1,000, offset 500
        // and speed 2 return 2,000.
        return start + (videoClip2.hasSpeedPoints() ? createTimeline(videoClip2.getCurveSpeedPoints(), end - start).mapToPlayTime(offset) : new DecimalValue(offset).multiply(videoClip2.getSpeed()).toLong());
    }
}
