/*
 * Holds one clip's timing and media data: timeline start and end, trim-in and trim-out, fade
 * lengths, a speed factor and a list of curve points, all persisted through Gson under fixed short
 * keys. Instances are duplicated with copy or copyFrom. Each copy gets its own effects list but
 * shares the same MediaInfo object, and getEffects hands out a fresh list so callers cannot change
 * the stored one.
 */
package com.jalralin.instashot.videoengine;

import com.jalralin.instashot.player.CurvePoint;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClipBase {
    /**
     * Gson reads and writes these SerializedName keys, not the field names, so renaming a field is
     * harmless but changing a key stops stored JSON from loading into that field.
     */
    @SerializedName("RFI_1")
    protected MediaInfo mediaInfo;

    @SerializedName("RFI_2")
    protected long startTime = 0;

    @SerializedName("RFI_3")
    protected long endTime = 0;

    @SerializedName("RFI_4")
    protected float speed = 1.0f;

    @SerializedName("RFI_6")
    protected long trimIn = 0;

    @SerializedName("RFI_7")
    protected long trimOut = 0;

    @SerializedName("RFI_8")
    protected long fadeIn = 0;

    @SerializedName("RFI_9")
    protected long fadeOut = 0;

    /**
     * Starts as an empty list. The shown methods only clear and refill it and never replace it, so
     * this list object is neither handed to callers nor taken from them.
     */
    @SerializedName("RFI_10")
    protected List<CurvePoint> effects = new ArrayList<>();

    public ClipBase() {

    }

    public ClipBase(ClipBase other) {
        copyFrom(other);
    }

    public ClipBase copy() {
        return new ClipBase().copyFrom(this);
    }

    /**
     * A null source leaves this clip unchanged and still returns it, so calls can be chained.
     * mediaInfo is copied by reference, so both clips then point at the same MediaInfo.
     */
    public ClipBase copyFrom(ClipBase other) {
        if (other == null) {
            return this;
        }
        this.mediaInfo = other.mediaInfo;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.trimIn = other.trimIn;
        this.trimOut = other.trimOut;
        this.fadeIn = other.fadeIn;
        this.fadeOut = other.fadeOut;
        this.speed = other.speed;
        this.effects.clear();
        this.effects.addAll(other.effects);
        return this;
    }

    public List<CurvePoint> getEffects() {
        return new ArrayList<>(effects);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long getTrimIn() {
        return trimIn;
    }

    /**
     * Requires mediaInfo to be set; with it null the call throws NullPointerException.
     */
    public String getPath() {
        return mediaInfo.getPath();
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getFadeOut() {
        return fadeOut;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public void setEffects(List<CurvePoint> effects) {
        if (effects == null) {
            return;
        }
        this.effects.clear();
        this.effects.addAll(effects);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setFadeIn(long fadeIn) {
        this.fadeIn = fadeIn;
    }
}
