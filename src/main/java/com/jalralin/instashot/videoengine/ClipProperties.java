/*
 * Holds one clip's timing snapshot as Gson-serialisable fields under short RFI_ keys: a media
 * reference, start time, duration value, start and end offsets, trim points, speed and a list of
 * curve-speed nodes. Instances are filled through setters or copied whole with copyFrom, which the
 * copy constructor and copy() both call, so a new field must be added there to survive copies.
 * Nothing here checks ranges; isValid is the only consistency test.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurveSpeedNode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClipProperties {
    @SerializedName("RFI_1")
    protected ClipState mediaInfo;

    @SerializedName("RFI_2")
    protected long startTime = 0;

    @SerializedName("RFI_3")
    protected long durationValue = 0;

    @SerializedName("RFI_4")
    protected float speed = 1;

    @SerializedName("RFI_6")
    protected long startOffset = 0;

    @SerializedName("RFI_7")
    protected long endOffset = 0;

    @SerializedName("RFI_8")
    protected long trimStart = 0;

    @SerializedName("RFI_9")
    protected long trimEnd = 0;

    @SerializedName("RFI_10")
    protected List<CurveSpeedNode> effects = new ArrayList<>();

    public ClipProperties() {
    }

    public ClipProperties(ClipProperties other) {
        copyFrom(other);
    }

    public ClipProperties copy() {
        return new ClipProperties().copyFrom(this);
    }

    /**
     * Returns this so calls can chain; a null source leaves every field as it was. mediaInfo is
     * shared by reference, not duplicated, so both snapshots see later changes to the same
     * ClipState.
     */
    public ClipProperties copyFrom(ClipProperties other) {
        if (other == null) {
            return this;
        }

        this.mediaInfo = other.mediaInfo;
        this.startTime = other.startTime;
        this.durationValue = other.durationValue;
        this.startOffset = other.startOffset;
        this.endOffset = other.endOffset;

        this.trimStart = other.trimStart;
        this.trimEnd = other.trimEnd;

        this.speed = other.speed;

        // Clearing first makes the list match the source's instead of appending to it; the node
        // objects themselves end up shared by both lists.
        effects.clear();
        effects.addAll(other.effects);

        return this;
    }

    /**
     * A fresh list, so callers may add or remove entries without touching this snapshot; the nodes
     * inside are the same objects.
     */
    public List<CurveSpeedNode> getEffectsCopy() {
        return new ArrayList<>(effects);
    }

    public long getDurationValue() {
        return durationValue;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    /**
     * Requires mediaInfo to be set; without it this throws NullPointerException.
     */
    public String getPath() {
        return mediaInfo.getFilePath();
    }

    /**
     * A snapshot is usable once it has a media file and its end lies after its start.
     */
    public boolean isValid() {
        // Equal values count as invalid, so a zero duration with a zero start fails.
        return mediaInfo != null && durationValue > startTime;
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public ClipState getMediaInfo() {
        return mediaInfo;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public long getTrimStart() {
        return trimStart;
    }

    /**
     * A null list is ignored instead of clearing the effects; otherwise the contents are replaced,
     * and the caller's list object is not kept.
     */
    public void setEffects(List<CurveSpeedNode> effects) {
        if (effects == null) {
            return;
        }
        this.effects.clear();
        this.effects.addAll(effects);
    }

    public void setDurationValue(long durationValue) {
        this.durationValue = durationValue;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMediaInfo(ClipState mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }
}
