/*
 * A ClipItem holding a text string and a TextConfig style; the constructor, copyFrom and clone
 * give each clip its own style object, and trim changes are logged after the base class applies
 * them.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalralin.graphics.entity.ClipItem;
import debug.DebugLogger;
import jp.co.cyberagent.android.gpuimage.entity.TextConfig;
import strings.StringDecoder;

public class TextClip extends ClipItem {
    @com.google.gson.annotations.SerializedName("ECI_0")
    private String text;
    @com.google.gson.annotations.SerializedName("ECI_1")
    private TextConfig textStyle = new TextConfig();

    public TextClip(TextClip textClip) {
        if (textClip != null) {
            copyFrom(textClip);
        }
        // Runs after any copy, so the style starts hidden even if the source's style was visible.
        this.textStyle.setVisible(false);
        this.color = Color.parseColor(StringDecoder.decode("", ""));
    }

    @Override
    public void setTrimStart(long time) {
        super.setTrimStart(time);
        DebugLogger.log(StringDecoder.decode("", ""), this);
    }

    @Override
    public void setTrimRange(long start, long end) {
        super.setTrimRange(start, end);
        DebugLogger.log(StringDecoder.decode("", ""), this);
    }

    public TextConfig getTextStyle() {
        return this.textStyle;
    }

    public boolean isTextEmpty() {
        // Checks the style's text, not the field set by setText.
        return this.textStyle.getText() == null || TextUtils.isEmpty(this.textStyle.getText());
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void copyFrom(ClipItem clipItem) {
        super.copyFrom(clipItem);
        // Throws ClassCastException for any other ClipItem type; the style is copied into this
        // clip's existing TextConfig instead of being shared.
        TextClip textClip = (TextClip) clipItem;
        this.text = textClip.text;
        this.textStyle.copyFrom(textClip.getTextStyle());
    }

    @Override
    public String getTypeName() {
        return this.text;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        TextClip textClip = (TextClip) super.clone();
        // Replaces the reference that the shallow clone shares, so editing the clone's style
        // leaves the original's alone.
        textClip.textStyle = (TextConfig) this.textStyle.clone();
        return textClip;
    }

    @Override
    public void setTrimEnd(long time) {
        super.setTrimEnd(time);
        DebugLogger.log(StringDecoder.decode("", ""), this);
    }
}
