package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.SpeedCurve;
import com.jalralin.instashot.player.SpeedUtils;
import app.util.DecimalValue;

import java.util.List;

public class ClipTimeHelper {
    private final VideoClip2 clip;

    public ClipTimeHelper(VideoClip2 videoClip2) {
        this.clip = videoClip2;
    }

    // The range must span at least 500 and, unless the media is an image, fit within the extra duration.
    private boolean isValidRange(long j, long j2) {
        return j >= 0 && j2 >= 500L && j + 500L <= j2 && (this.clip.isImageMedia() || j2 - j <= this.clip.extraDuration);
    }

    public static void clampKeyframe(VideoClip videoClip) {
        if (videoClip != null && videoClip.getStartTime() >= 0 && videoClip.getEndTime() >= 0) {
            float computeFraction = computeFraction(videoClip.getRangeStart(), videoClip.getStartTime(), videoClip.getEndTime());
            if (computeFraction < 0.0f) {
                computeFraction = 0.0f;
            }
            videoClip.setStartProgress(Math.max(0.0f, Math.min(1.0f, computeFraction)));
            float computeFraction2 = computeFraction(videoClip.getRangeEnd(), videoClip.getStartTime(), videoClip.getEndTime());
            if (Math.abs(1.0f - computeFraction2) < 0.0f) {
                computeFraction2 = 1.0f;
            }
            videoClip.setEndProgress(Math.max(0.0f, Math.min(1.0f, computeFraction2)));
        }
    }

    public static void clampProgress(VideoClip2 videoClip2) {
        if (videoClip2 != null) {
            float computeFraction = computeFraction(videoClip2.getStartTime(), videoClip2.getSourceStart(), videoClip2.getSourceEnd());
            if (computeFraction < 0.0f) {
                computeFraction = 0.0f;
            }
            videoClip2.setTransitionProgress(Math.max(0.0f, Math.min(1.0f, computeFraction)));
            float computeFraction2 = computeFraction(videoClip2.getEndTime(), videoClip2.getSourceStart(), videoClip2.getSourceEnd());
            if (Math.abs(1.0f - computeFraction2) < 0.0f) {
                computeFraction2 = 1.0f;
            }
            videoClip2.setSpeedScale(Math.max(0.0f, Math.min(1.0f, computeFraction2)));
        }
    }

    public static SpeedCurve createTimeline(List<CurvePoint> list, long j) {
        SpeedCurve speedCurve = new SpeedCurve();
        speedCurve.setPointList(list, j);
        return speedCurve;
    }

    public static long getTimelinePosition(List<CurvePoint> list, long j) {
        return (list == null || list.isEmpty()) ? j : createTimeline(list, j).getTotalDuration();
    }

    public void resetBounds() {
        MediaInfo mediaInfo = this.clip.getMediaInfo();
        if (mediaInfo != null) {
            if (this.clip.isImageMedia()) {
                this.clip.sourceStart = 0;
                this.clip.sourceEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong();
            } else {
                this.clip.sourceStart = Math.max(new DecimalValue(mediaInfo.getStartOffset()).multiply(1.0E6).toLong(), 0L);
                this.clip.sourceEnd = new DecimalValue(mediaInfo.getDuration()).multiply(1.0E6).toLong() + this.clip.sourceStart;
            }
            this.clip.trimStart = this.clip.sourceStart;
            this.clip.trimEnd = this.clip.sourceEnd;
            this.clip.startTime = this.clip.sourceStart;
            this.clip.endTime = this.clip.sourceEnd;
            this.clip.duration = this.clip.endTime - this.clip.startTime;
            this.clip.extraDuration = this.clip.endTime - this.clip.startTime;
            clampProgress(this.clip);
        }
    }

    public boolean trimTo(long j, long j2) {
        if (!isValidRange(j, j2)) {
            return false;
        }
        if (j != 0 || j2 != 0) {
            this.clip.startTime = j;
            this.clip.endTime = j2;
            this.clip.duration = j2 - j;
        } else {
            this.clip.startTime = j;
            this.clip.endTime = this.clip.extraDuration;
            this.clip.duration = this.clip.extraDuration;
        }
        this.clip.refreshSpeedMapper();
        this.clip.updateMaxOverlapDuration();
        this.clip.updateTransitionInfo();
        clampProgress(this.clip);
        return true;
    }

    public static float computeFraction(long j, long j2, long j3) {
        if (j2 >= 0 && j3 >= 0) {
            return j2 == j3 ? 0.0f : ((float) (j - j2)) / (j3 - j2);
        }
        return 0.0f;
    }

    public static long interpolateTime(long j, long j2, float f) {
        if (j < 0 || j2 < 0) {
            return 0;
        }
        long time = new DecimalValue(f).multiply(j2 - j).toLong() + j;
        if (time < j) {
            return j;
        }
        return time > j2 ? j2 : time;
    }

    public static long computeSpeedTime(VideoClip2 videoClip2, long j, float f) {
        float min = Math.min(1.0f, Math.max(0.0f, f));
        return videoClip2.hasSpeedPoints() ? createTimeline(videoClip2.getCurveSpeedPoints(), j).progressToTime(min) : SpeedUtils.calculateDuration(new DecimalValue(min).multiply(j).toLong(), videoClip2.getSpeed());
    }

    public static long computeFrameTime(VideoClip2 videoClip2, long j, long j2, long j3) {
        return j + (videoClip2.hasSpeedPoints() ? createTimeline(videoClip2.getCurveSpeedPoints(), j2 - j).mapToPlayTime(j3) : new DecimalValue(j3).multiply(videoClip2.getSpeed()).toLong());
    }
}
