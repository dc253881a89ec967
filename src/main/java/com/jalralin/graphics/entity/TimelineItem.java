/*
 * Holds the timing, grid placement, colour, bounds and visibility state shared by timeline items,
 * and Gson serialized names fix the stored keys. Duration and source end are computed from the
 * start and end times rather than stored. Speed is a constant 1.0 here and the label is an empty
 * string; both are public, non-final methods.
 */
package com.jalralin.graphics.entity;

import android.graphics.Color;

import app.edit.EditErrorReporter;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public abstract class TimelineItem implements Cloneable {
    @SerializedName("BCI_3")
    protected long sourceStart;
    @SerializedName("BCI_4")
    protected long startTime;
    /**
     * Defaults to 1,000,000, one second in microseconds, so a new item starting at 0 lasts one
     * second.
     */
    @SerializedName("BCI_5")
    protected long endTime = TimeUnit.SECONDS.toMicros(1);
    /**
     * Row and column both start at -1 until they are assigned.
     */
    @SerializedName("BCI_1")
    protected int row = -1;
    @SerializedName("BCI_2")
    protected int column = -1;
    @SerializedName("BCI_6")
    protected int color = Color.parseColor("#9c72b9");

    @SerializedName("BCI_7")
    protected long lowerBound = -1;
    @SerializedName("BCI_8")
    protected long upperBound = -1;
    @SerializedName("BCI_9")
    protected boolean visible = true;

    /**
     * The row is assigned before it is reported, so the new value is kept even if the reporter
     * throws.
     */
    public void setRow(int row) {
        this.row = row;
        EditErrorReporter.reportIfNotFound("setRow", row);
    }

    public void setColumn(int column) {
        this.column = column;
        EditErrorReporter.reportIfNotFound("setColumn", column);
    }

    public void setSourceStart(long sourceStart) {
        this.sourceStart = sourceStart;
    }

    public void setUpperBound(long upperBound) {
        this.upperBound = upperBound;
    }

    public void setLowerBound(long lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Copies all nine serialized fields, so this item ends up with the source's timing, placement,
     * colour, bounds and visibility.
     */
    public void copyFrom(TimelineItem item) {
        row = item.row;
        column = item.column;
        sourceStart = item.sourceStart;
        startTime = item.startTime;
        endTime = item.endTime;
        color = item.color;
        upperBound = item.upperBound;
        lowerBound = item.lowerBound;
        visible = item.visible;
    }

    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * A negative result is possible, because setRange and the setters do not check that end is not
     * before start.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    public long getSourceStart() {
        return sourceStart;
    }

    /**
     * Adds the duration to the source start without scaling by speed. For example, source start
     * 2,000,000 with start 5,000,000 and end 6,000,000 gives 3,000,000.
     */
    public long getSourceEnd() {
        return sourceStart + getDuration();
    }

    public long getLowerBound() {
        return lowerBound;
    }

    public long getUpperBound() {
        return upperBound;
    }

    public float getSpeed() {
        return 1.0f;
    }

    public int getColor2() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getLabel(){
        return "";
    }

    /**
     * Uses Object.clone, a field-by-field copy; every field declared in this class is a primitive,
     * so none of them is shared between the original and the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
