package com.jalralin.graphics.entity;

import android.graphics.Color;

import java.util.concurrent.TimeUnit;

import com.google.gson.annotations.SerializedName;

public abstract class ClipItem implements Cloneable {
    @SerializedName("BCI_1")
    protected int layerIndex = -1;
    @SerializedName("BCI_2")
    protected int trackIndex = -1;
    @SerializedName("BCI_3")
    protected long timelineStart;
    @SerializedName("BCI_4")
    protected long trimStart;
    @SerializedName("BCI_5")
    protected long trimEnd = TimeUnit.SECONDS.toMicros(1);
    @SerializedName("BCI_6")
    protected int color = Color.parseColor("#9c72b9");
    @SerializedName("BCI_7")
    protected long cropStart = -1;
    @SerializedName("BCI_8")
    protected long cropEnd = -1;
    @SerializedName("BCI_9")
    protected boolean visible = true;

    public long getDuration() {
        return trimEnd - trimStart;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public long getTimelineStart() {
        return timelineStart;
    }

    public long getTimelineEnd() {
        return timelineStart + getDuration();
    }

    public float getSpeedRatio() {
        return 1f;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    public long getCropStart() {
        return cropStart;
    }

    public long getCropEnd() {
        return cropEnd;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public int getColor2() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void copyFrom(ClipItem other) {
        layerIndex = other.layerIndex;
        trackIndex = other.trackIndex;
        timelineStart = other.timelineStart;
        trimStart = other.trimStart;
        trimEnd = other.trimEnd;

        color = other.color;
        cropEnd = other.cropEnd;
        cropStart = other.cropStart;
        visible = other.visible;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getTypeName() {
        return "";
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public void setTimelineStart(long timelineStart) {
        this.timelineStart = timelineStart;
    }

    public void setTrimStart(long trimStart) {
        this.trimStart = trimStart;
    }

    public void setTrimEnd(long trimEnd) {
        this.trimEnd = trimEnd;
    }

    public void setTrimRange(long trimStart, long trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    public void setCropStart(long cropStart) {
        this.cropStart = cropStart;
    }

    public void setCropEnd(long cropEnd) {
        this.cropEnd = cropEnd;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
