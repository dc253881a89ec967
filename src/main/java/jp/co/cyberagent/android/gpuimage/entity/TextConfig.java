/*
 * Holds the settings for one piece of text: text, type, centre and x offset, visibility, rotation,
 * flip, shadow opacity, spacing and an italic flag. Gson saves them under EP_ keys and still reads
 * the FP_ alternates. Transient timing fields sit beside them for the frame being drawn and are
 * left out of the saved form. copy and clone both go through copyFrom. equals considers only the
 * text and the centre, and reset returns most display fields to their defaults.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import strings.StringDecoder;

import java.io.Serializable;

public class TextConfig implements Cloneable, Serializable {
    /**
     * Shared instance with default values; its setters mutate it, so any change reaches every user
     * of DEFAULT.
     */
    public static final TextConfig DEFAULT = new TextConfig();
    @SerializedName(value = "EP_0", alternate = {"FP_2"})
    private int type = 0;
    @SerializedName(value = "EP_1", alternate = {"FP_21"})
    private float offsetX = 0f;
    @SerializedName(value = "EP_2", alternate = {"FP_22"})
    private String text;
    @SerializedName(value = "EP_3", alternate = {"FP_23"})
    private float centerX = 0.5F;
    @SerializedName(value = "EP_4", alternate = {"FP_32"})
    private float centerY = 0.5F;
    @SerializedName(value = "EP_5", alternate = {"FP_26"})
    private boolean visible = true;
    @SerializedName("EP_7")
    private float rotation;
    @SerializedName("EP_8")
    private boolean flipped;
    @SerializedName("EP_9")
    private float shadowOpacity;
    @SerializedName("EP_10")
    private float letterSpacing;
    @SerializedName("EP_11")
    private float lineSpacing;
    @SerializedName("EP_12")
    private boolean italic;

    // Timing of the frame being drawn, in seconds, set per frame while the clip plays; not saved.
    private transient float frameTime;
    /**
     * Like frameTime, these are transient, so Gson and Java serialization skip them and a loaded
     * config holds 0 in each.
     */
    private transient float relativeTime;
    private transient float progress;
    private transient float startTime;
    private transient float endTime;

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    public void setRelativeTime(float relativeTime) {
        this.relativeTime = relativeTime;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public TextConfig copy() {
        // Fills a fresh instance through copyFrom, so copy and clone carry the same set of fields.
        TextConfig ret = new TextConfig();
        ret.copyFrom(this);
        return ret;
    }

    public void copyFrom(TextConfig textConfig) {
        this.type = textConfig.type;
        this.offsetX = textConfig.offsetX;
        // text is an immutable String, so sharing the reference is enough.
        this.text = textConfig.text;
        this.centerX = textConfig.centerX;
        this.visible = textConfig.visible;
        this.rotation = textConfig.rotation;
        this.centerY = textConfig.centerY;
        this.flipped = textConfig.flipped;
        this.shadowOpacity = textConfig.shadowOpacity;
        this.letterSpacing = textConfig.letterSpacing;
        this.lineSpacing = textConfig.lineSpacing;
        // The timing fields are copied as well, so a copy made during playback keeps the current
        // frame's times.
        this.frameTime = textConfig.frameTime;
        this.relativeTime = textConfig.relativeTime;
        this.progress = textConfig.progress;
        this.startTime = textConfig.startTime;
        this.endTime = textConfig.endTime;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field; the copyFrom that follows sets the same values
        // again from this instance.
        TextConfig ret = (TextConfig) super.clone();
        ret.copyFrom(this);
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TextConfig)) {
            return false;
        }
        // two configs without any text count as equal
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(((TextConfig) obj).text)) {
            return true;
        }
        // Otherwise the text must match exactly and both centres must lie within 0.0005, while
        // every other field is ignored; e.g. "A" at centreX 0.5 equals "A" at 0.5004.
        return TextUtils.equals(text, ((TextConfig) obj).text) && Math.abs(centerX - ((TextConfig) obj).centerX) <= 0.0005f &&
                Math.abs(centerY - ((TextConfig) obj).centerY) <= 0.0005f;
    }


    @Override
    public String toString() {
        // Joins type, offsetX, text, centre, visibility, rotation and flip in order, each after a
        // StringDecoder.decode result, and ends with a brace.
        return StringDecoder.decode("", "") + type + StringDecoder.decode("", "") + offsetX + StringDecoder.decode("", "") + text
                +
                StringDecoder.decode("", "") + centerX + StringDecoder.decode("", "") + centerY + StringDecoder.decode("", "") + visible
                + StringDecoder.decode("", "") + rotation + StringDecoder.decode("", "") + flipped
                +
                '}';
    }

    public boolean isTextEmpty() {
        // Only null counts here, unlike equals, which also treats a zero-length text as empty.
        return text == null;
    }

    public void reset() {
        // Restores the same defaults as the field initialisers; offsetX, rotation, italic and the
        // timing fields keep their current values.
        type = 0;
        text = null;
        centerX = 0.5F;
        visible = true;
        centerY = 0.5F;
        flipped = false;
        shadowOpacity = 0f;
        lineSpacing = 0f;
        letterSpacing = 0f;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setShadowOpacity(float shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getType() {
        return type;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public float getRotation() {
        return rotation;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public float getCenterX() {
        return centerX;
    }

    public String getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public boolean isItalic() {
        return italic;
    }
}
