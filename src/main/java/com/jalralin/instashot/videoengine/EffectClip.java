/*
 * A clip item that carries a text string and an effect style, both serialized under short keys,
 * and overrides copying and cloning. Each trim setter runs the base setter, then passes the clip
 * to the edit error reporter with a tag naming the change.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.text.TextUtils;

import app.crop2.EffectProperty;
import app.edit.EditErrorReporter;

import com.jalralin.graphics.entity.ClipItem;

import com.google.gson.annotations.SerializedName;

public class EffectClip extends ClipItem {
    @SerializedName("ECI_0")
    private String text;
    @SerializedName("ECI_1")
    private EffectProperty textStyle = new EffectProperty();

    /**
     * Copies from the source when one is given, then always sets the style to non-photo and
     * applies the fixed color, replacing any copied color.
     */
    public EffectClip(EffectClip clip) {
        if (clip != null) {
            copyFrom(clip);
        }
        textStyle.setPhoto(false);
        color = Color.parseColor("#6575cd");
    }

    @Override
    public void setTrimRange(long startTime, long endTime) {
        super.setTrimRange(startTime, endTime);
        EditErrorReporter.reportInvalidEdit("EffectUpdateClipTime", this);
    }

    public EffectProperty getTextStyle() {
        return textStyle;
    }

    /**
     * Checks the style's class name, not the text field.
     */
    public boolean isTextEmpty() {
        return textStyle.getClassName() == null || TextUtils.isEmpty(textStyle.getClassName());
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void copyFrom(ClipItem other) {
        super.copyFrom(other);
        // The cast means any ClipItem that is not an EffectClip throws ClassCastException.
        EffectClip clip = (EffectClip) other;
        text = clip.text;
        textStyle.copyFrom(clip.getTextStyle());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectClip object = (EffectClip) super.clone();
        // The style is cloned on its own, so the copy gets a separate style object.
        object.textStyle = (EffectProperty) textStyle.clone();
        return object;
    }

    @Override
    public String getTypeName() {
        return text;
    }

    @Override
    public void setTrimEnd(long endTime) {
        super.setTrimEnd(endTime);
        EditErrorReporter.reportInvalidEdit("setCutEndTime", this);
    }

    @Override
    public void setTrimStart(long startTime) {
        super.setTrimStart(startTime);
        EditErrorReporter.reportInvalidEdit("setCutStartTime", this);
    }
}
