/*
 * Base for timeline clips: placement (index, layer, start time), a trim window in the source,
 * color, fade times and an enabled flag, all serialized by Gson under short keys. Duration and end
 * time are computed from the trim window and start time rather than stored, so changing the trim
 * points moves the end.
 */
package com.jalralin.graphics.entity;

import android.graphics.Color;

import java.util.concurrent.TimeUnit;

import com.google.gson.annotations.SerializedName;

public abstract class BaseClipInfo implements Cloneable {
    @SerializedName("BCI_1")
    protected int index = -1;

    @SerializedName("BCI_2")
    protected int layer = -1;

    @SerializedName("BCI_3")
    protected long startTime;

    @SerializedName("BCI_4")
    protected long trimStartTime;

    /**
     * Defaults to one second in microseconds (1,000,000), so a new clip lasts one second.
     */
    @SerializedName("BCI_5")
    protected long trimEndTime = TimeUnit.SECONDS.toMicros(1L);

    @SerializedName("BCI_6")
    protected int color = Color.parseColor("");

    @SerializedName("BCI_7")
    protected long fadeInTime = -1;

    @SerializedName("BCI_8")
    protected long fadeOutTime = -1;

    @SerializedName("BCI_9")
    protected boolean enabled = true;

    public void setColor(int colorId) {
        this.color = colorId;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setStartTime(long startUs) {
        this.startTime = startUs;
    }

    public void setTrimRange(long startUs, long endUs) {
        this.trimStartTime = startUs;
        this.trimEndTime = endUs;
    }

    /**
     * Copies all nine fields; a null source throws NullPointerException.
     */
    public void copyFrom(BaseClipInfo other) {
        this.index = other.index;
        this.layer = other.layer;
        this.startTime = other.startTime;
        this.trimStartTime = other.trimStartTime;
        this.trimEndTime = other.trimEndTime;
        this.color = other.color;
        this.fadeOutTime = other.fadeOutTime;
        this.fadeInTime = other.fadeInTime;
        this.enabled = other.enabled;
    }

    /**
     * Object.clone copies the fields directly, and since every field is a primitive, the copy
     * shares no mutable state with this object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getLayer() {
        return this.layer;
    }

    /**
     * For example, a trim window from 500,000 to 1,500,000 gives 1,000,000. An end before the
     * start makes the result negative.
     */
    public long getDuration() {
        return this.trimEndTime - this.trimStartTime;
    }

    public long getTrimEndTime() {
        return this.trimEndTime;
    }

    public long getTrimStartTime() {
        return this.trimStartTime;
    }

    /**
     * With a start of 2,000,000 and that trim window, the clip ends at 3,000,000 on the timeline.
     */
    public long getEndTime() {
        return this.startTime + getDuration();
    }

    public long getFadeOutTime() {
        return this.fadeOutTime;
    }

    public long getFadeInTime() {
        return this.fadeInTime;
    }

    public String getTag() {
        return "";
    }

    public int getColor2() {
        return this.color;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Fixed at 1.0 here, so duration and end time are not scaled by speed.
     */
    public float getSpeed() {
        return 1.0f;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setTrimEndTime(long trimEndTime) {
        this.trimEndTime = trimEndTime;
    }

    public void setTrimStartTime(long trimStartTime) {
        this.trimStartTime = trimStartTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFadeOutTime(long timeUs) {
        this.fadeOutTime = timeUs;
    }

    public void setFadeInTime(long timeUs) {
        this.fadeInTime = timeUs;
    }
}
