/*
 * Records a trimmed section: a length in microseconds, a repeat count, a reversed flag and an
 * optional VideoClip whose speed is kept tied to that length. Setting the length rescales the
 * clip's speed. The effective length reads as 0 unless the section repeats and reaches
 * VideoClip2's minimum clip duration.
 */
package com.jalralin.instashot.videoengine;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class TrimInfo {
    @SerializedName("TI_1")
    private long timeUs;
    @SerializedName("TI_2")
    private int repeatCount = 0;
    @SerializedName("TI_3")
    private boolean reversed = false;

    @SerializedName("TI_4")
    private VideoClip clip;

    public TrimInfo() {
    }

    public TrimInfo copy() {
        TrimInfo trimInfo = new TrimInfo();
        trimInfo.copyFrom(this);
        return trimInfo;
    }

    /**
     * The clip is copied first so that setTimeUs below rescales this instance's new clip rather
     * than other's. The new VideoClip object is not shared with other.
     */
    public void copyFrom(TrimInfo other) {
        if (other.clip != null) {
            this.clip = new VideoClip(other.clip);
        } else {
            this.clip = null;
        }
        setTimeUs(other.timeUs);
        setRepeatAndReversed(other.repeatCount, other.reversed);
    }

    public VideoClip getClip() {
        return clip;
    }

    public void setClip(VideoClip clip) {
        this.clip = clip;
    }

    /**
     * Example: repeatCount 0 gives 0 whatever timeUs is. With repeatCount 1, a timeUs below
     * MIN_CLIP_DURATION also gives 0.
     */
    public long getEffectiveTimeUs() {
        if (repeatCount == 0) {
            return 0;
        }
        return timeUs >= VideoClip2.MIN_CLIP_DURATION ? timeUs : 0;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TrimInfo trimInfo = (TrimInfo) o;

        // Clips match when both are null, are the same object, or both exist with speeds within
        // 0.001. hashCode leaves the clip out, which keeps equal objects hashing alike.
        boolean isSameClip = clip == trimInfo.clip ||
                clip != null && trimInfo.clip != null &&
                        Math.abs(clip.getSpeed() - trimInfo.clip.getSpeed()) <= 1E-3F;
        return timeUs == trimInfo.timeUs
                && repeatCount == trimInfo.repeatCount
                && reversed == trimInfo.reversed
                && isSameClip;
    }

    public boolean hasClip() {
        return clip != null;
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean reachesMinDuration() {
        return getEffectiveTimeUs() >= VideoClip2.MIN_CLIP_DURATION;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeUs, repeatCount, reversed);
    }

    public void reset() {
        timeUs = 0;
        repeatCount = 0;
        reversed = false;
        clip = null;
    }

    /**
     * Speed becomes the clip duration divided by the new length; for example, a duration of
     * 2,000,000 at timeUs 1,000,000 gives 2.0. A length of 0 skips this step, so no infinite speed
     * is set.
     */
    public void setTimeUs(long timeUs) {
        this.timeUs = timeUs;

        if (clip != null && timeUs != 0) {
            float newSpeed = (float) clip.getDuration() / timeUs;
            clip.setSpeed(newSpeed);
        }
    }

    public void setRepeatAndReversed(int repeatCount, boolean reversed) {
        this.repeatCount = repeatCount;
        this.reversed = reversed;
    }

}
