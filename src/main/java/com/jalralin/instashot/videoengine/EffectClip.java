package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.text.TextUtils;

import app.crop2.EffectProperty;
import app.edit.EditErrorReporter;

import com.jalralin.graphics.entity.TimelineItem;

import com.google.gson.annotations.SerializedName;

public class EffectClip extends TimelineItem {
    @SerializedName("ECI_0")
    private String text;
    @SerializedName("ECI_1")
    private EffectProperty textStyle = new EffectProperty();

    public EffectClip(EffectClip clip) {
        if (clip != null) {
            copyFrom(clip);
        }
        // Runs after copyFrom, so these values override the copied style photo flag and color.
        textStyle.setPhoto(false);
        color = Color.parseColor("#6575cd");
    }

    @Override
    public void setRange(long startTime, long endTime) {
        super.setRange(startTime, endTime);
        // Every change to the time range is reported to the edit error reporter.
        EditErrorReporter.reportInvalidEdit("EffectUpdateClipTime", this);
    }

    public EffectProperty getTextStyle() {
        return textStyle;
    }

    public boolean isTextEmpty() {
        // The emptiness check looks at the style's class name, not at the text field.
        return textStyle.getClassName() == null || TextUtils.isEmpty(textStyle.getClassName());
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void copyFrom(TimelineItem other) {
        super.copyFrom(other);
        EffectClip clip = (EffectClip) other;
        text = clip.text;
        textStyle.copyFrom(clip.getTextStyle());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectClip object = (EffectClip) super.clone();
        // Replaces the shallow-cloned reference so the clone gets its own style object.
        object.textStyle = (EffectProperty) textStyle.clone();
        return object;
    }

    @Override
    public String getLabel() {
        return text;
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        EditErrorReporter.reportInvalidEdit("setCutEndTime", this);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        EditErrorReporter.reportInvalidEdit("setCutStartTime", this);
    }
}
