/*
 * Exposes the timeline fields inherited from TimelineItem under clip-oriented names and routes
 * TimelineItem's own accessors through them. The plain getters read one field each, and each
 * TimelineItem override calls the matching ClipItem method. A subclass that overrides a ClipItem
 * accessor therefore changes the value seen under both names. Duration is trim end minus trim
 * start, and the timeline end adds it to the timeline start.
 */
package com.jalralin.graphics.entity;

import android.graphics.Color;

import java.util.concurrent.TimeUnit;

import com.google.gson.annotations.SerializedName;

public abstract class ClipItem extends TimelineItem {
    // The BCI_1..9 fields are TimelineItem's (same keys): layerIndex=row, trackIndex=column,
    // timelineStart=sourceStart, trimStart/End=startTime/endTime, cropStart/End=lowerBound/upperBound.

    public long getDuration() {
        // E.g. a trim from 2000 to 5000 gives 3000; nothing keeps the end at or after the start,
        // so a reversed range gives a negative value.
        return getTrimEnd() - getTrimStart();
    }

    public int getTrackIndex() {
        return column;
    }

    public long getTimelineStart() {
        return sourceStart;
    }

    public long getTimelineEnd() {
        // Timeline start 10000 with that duration of 3000 ends at 13000; it reads through
        // getTimelineStart and getDuration, so overriding either moves the end.
        return getTimelineStart() + getDuration();
    }

    public float getSpeedRatio() {
        // Fixed at 1, so getSpeed reports this value unless a subclass overrides it.
        return 1f;
    }

    public long getTrimStart() {
        return startTime;
    }

    public long getTrimEnd() {
        return endTime;
    }

    public long getCropStart() {
        return lowerBound;
    }

    public long getCropEnd() {
        return upperBound;
    }

    public int getLayerIndex() {
        return row;
    }

    public int getColor2() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void copyFrom(ClipItem other) {
        // Delegates straight to the TimelineItem copy, so only the fields that copy handles are
        // carried over.
        super.copyFrom(other);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getTypeName() {
        // Empty by default; getLabel returns this, so a subclass sets its label by overriding it.
        return "";
    }

    public void setTrackIndex(int trackIndex) {
        this.column = trackIndex;
    }

    public void setTimelineStart(long timelineStart) {
        this.sourceStart = timelineStart;
    }

    public void setTrimStart(long trimStart) {
        this.startTime = trimStart;
    }

    public void setTrimEnd(long trimEnd) {
        this.endTime = trimEnd;
    }

    public void setTrimRange(long trimStart, long trimEnd) {
        // Sets both ends together, with no check on their order.
        this.startTime = trimStart;
        this.endTime = trimEnd;
    }

    public void setCropStart(long cropStart) {
        this.lowerBound = cropStart;
    }

    public void setCropEnd(long cropEnd) {
        this.upperBound = cropEnd;
    }

    public void setLayerIndex(int layerIndex) {
        this.row = layerIndex;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // TimelineItem's names read through the ClipItem names, so subclasses that override those
    // (VideoClip keeps its own times) answer the same under both.
    @Override
    public long getSourceStart() {
        // Reads through getTimelineStart rather than the field, so an override there also governs
        // getSourceStart and, through getTimelineEnd, getSourceEnd.
        return getTimelineStart();
    }

    @Override
    public long getSourceEnd() {
        // TimelineItem callers see the source end as timeline start plus trimmed duration.
        return getTimelineEnd();
    }

    @Override
    public long getStartTime() {
        return getTrimStart();
    }

    @Override
    public long getEndTime() {
        return getTrimEnd();
    }

    @Override
    public int getRow() {
        return getLayerIndex();
    }

    @Override
    public int getColumn() {
        return getTrackIndex();
    }

    @Override
    public long getLowerBound() {
        return getCropStart();
    }

    @Override
    public long getUpperBound() {
        return getCropEnd();
    }

    @Override
    public float getSpeed() {
        return getSpeedRatio();
    }

    @Override
    public String getLabel() {
        return getTypeName();
    }

    @Override
    public void setSourceStart(long sourceStart) {
        // Setters route the same way, so an override of setTimelineStart also catches writes made
        // through setSourceStart.
        setTimelineStart(sourceStart);
    }

    @Override
    public void setStartTime(long startTime) {
        setTrimStart(startTime);
    }

    @Override
    public void setEndTime(long endTime) {
        setTrimEnd(endTime);
    }

    @Override
    public void setRange(long startTime, long endTime) {
        // setRange becomes a single setTrimRange call, so overrides of setTrimStart or setTrimEnd
        // are not reached through it.
        setTrimRange(startTime, endTime);
    }

    @Override
    public void setRow(int row) {
        setLayerIndex(row);
    }

    @Override
    public void setColumn(int column) {
        setTrackIndex(column);
    }
}
