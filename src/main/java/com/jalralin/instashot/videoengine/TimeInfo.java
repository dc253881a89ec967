/*
 * Keeps a target duration in microseconds, a repeat count, a reverse flag and an optional speed
 * clip whose speed is derived from that duration. setDurationUs sets the clip's speed to the clip
 * duration divided by the target. copyFrom copies the clip first, so that this recalculation runs
 * on the new copy. equals compares speed clips only by speed within 0.001, and hashCode leaves
 * them out.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TimeInfo {
    @SerializedName("TI_1")
    private long durationUs;
    @SerializedName("TI_2")
    private int repeatCount = 0;
    @SerializedName("TI_3")
    private boolean reversed = false;
    @SerializedName("TI_4")
    private VideoClip speedInfo;

    public TimeInfo copy() {
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.copyFrom(this);
        return timeInfo;
    }

    public void copyFrom(TimeInfo timeInfo) {
        VideoClip audioClip = timeInfo.speedInfo;
        if (audioClip != null) {
            this.speedInfo = new VideoClip(audioClip);
        } else {
            this.speedInfo = null;
        }
        // Runs after speedInfo has been replaced, so the speed is recomputed on the copy and not
        // on the clip it replaced.
        setDurationUs(timeInfo.durationUs);
        setRepeatAndReverse(timeInfo.repeatCount, timeInfo.reversed);
    }

    public VideoClip getSpeedInfo() {
        return speedInfo;
    }

    public long getValidDurationUs() {
        // A zero repeat count, or a duration below VideoClip.MIN_FADE_TIME, reports 0; isValid
        // then compares that result against the same minimum.
        if (repeatCount == 0 || durationUs < VideoClip.MIN_FADE_TIME) {
            return 0;
        }
        return durationUs;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TimeInfo timeInfo = (TimeInfo) obj;
        VideoClip audioClip = this.speedInfo;
        VideoClip audioClip2 = timeInfo.speedInfo;
        boolean sameSpeedInfo = audioClip == audioClip2 || (audioClip != null && audioClip2 != null && Math.abs(audioClip.getSpeed() - timeInfo.speedInfo.getSpeed()) <= 0.001f);
        if (this.durationUs == timeInfo.durationUs && this.repeatCount == timeInfo.repeatCount && this.reversed == timeInfo.reversed && sameSpeedInfo) {
            return true;
        }
        return false;
    }

    public boolean hasSpeedInfo() {
        return speedInfo != null;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isValid() {
        return getValidDurationUs() >= VideoClip.MIN_FADE_TIME;
    }

    /**
     * Uses only the fields that equals compares exactly. Two objects that equals accepts despite
     * slightly different speeds therefore still hash the same.
     */
    public int hashCode() {
        return Objects.hash(durationUs, repeatCount, reversed);
    }

    public void reset() {
        this.durationUs = 0L;
        this.repeatCount = 0;
        this.reversed = false;
        this.speedInfo = null;
    }

    public void setDurationUs(long durationUs) {
        this.durationUs = durationUs;
        VideoClip audioClip = this.speedInfo;
        // A speed clip with duration 4,000,000 and a target of 2,000,000 gets speed 2.0. A target
        // of 0 leaves the speed unchanged rather than dividing by zero.
        if (audioClip != null && durationUs != 0) {
            this.speedInfo.setSpeed(((float) audioClip.getDuration()) / ((float) durationUs));
        }
    }

    public void setRepeatAndReverse(int repeatCount, boolean reversed) {
        this.repeatCount = repeatCount;
        this.reversed = reversed;
    }
}
