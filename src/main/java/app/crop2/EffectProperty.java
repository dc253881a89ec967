/*
 * Holds the settings of one effect: a class name, an id, a strength value, an interval, timing
 * fields (frame time, relative time, duration, speed), a volume and flags. Objects change through
 * setters, are duplicated with copy, clone or copyFrom, and return to defaults with reset. equals
 * treats the class name as the identity and compares only value and interval beyond it. Gson maps
 * fields to EP keys, and the first six also accept an FP alternate key.
 */
package app.crop2;

import android.text.TextUtils;

import java.io.Serializable;

public class EffectProperty implements Cloneable, Serializable {
    /**
     * Shared instance built from the field defaults: no class name, value 0.5, interval 0.5 and
     * photo true.
     */
    public static final EffectProperty DEFAULT = new EffectProperty();
    @com.google.gson.annotations.SerializedName(value = "EP_0", alternate = "FP_2")
    private int id = 0;
    @com.google.gson.annotations.SerializedName(value = "EP_1", alternate = "FP_21")
    private float frameTime = 0f;
    @com.google.gson.annotations.SerializedName(value = "EP_2", alternate = "FP_22")
    private String className;

    @com.google.gson.annotations.SerializedName(value = "EP_3", alternate = "FP_23")
    private float value = 0.5f;

    @com.google.gson.annotations.SerializedName(value = "EP_4", alternate = "FP_32")
    private float interval = 0.5f;
    @com.google.gson.annotations.SerializedName(value = "EP_5", alternate = "FP_26")
    private boolean photo = true;
    @com.google.gson.annotations.SerializedName(value = "EP_7")
    private float relativeTime;
    @com.google.gson.annotations.SerializedName(value = "EP_8")
    private boolean revised;
    @com.google.gson.annotations.SerializedName(value = "EP_9")
    private float duration;
    @com.google.gson.annotations.SerializedName(value = "EP_10")
    private float speed;
    @com.google.gson.annotations.SerializedName(value = "EP_11")
    private float volume;
    @com.google.gson.annotations.SerializedName(value = "EP_12")
    private boolean enabled;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRelativeTime(float relativeTime) {
        this.relativeTime = relativeTime;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Starts from a new instance and fills it through copyFrom.
     */
    public EffectProperty copy() {
        EffectProperty effectProperty = new EffectProperty();
        effectProperty.copyFrom(this);
        return effectProperty;
    }

    /**
     * Every copied field is a primitive or an immutable String, so the result shares no mutable
     * state with src.
     */
    public void copyFrom(EffectProperty src) {
        this.id = src.id;
        this.frameTime = src.frameTime;
        this.className = src.className;
        this.value = src.value;
        this.photo = src.photo;
        this.relativeTime = src.relativeTime;
        this.interval = src.interval;
        this.revised = src.revised;
        this.duration = src.duration;
        this.speed = src.speed;
        this.volume = src.volume;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        EffectProperty clone = (EffectProperty) super.clone();
        clone.copyFrom(this);
        return clone;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EffectProperty)) {
            return false;
        }
        // Two effects whose class names are both null or of zero length are equal, whatever their
        // other fields hold.
        if (TextUtils.isEmpty(className)
                && TextUtils.isEmpty(((EffectProperty) obj).className)) {
            return true;
        }
        // Otherwise the class names must match, and value and interval must each lie within 0.0005
        // inclusive; value 0.5 and 0.5003 compare equal. Id, timing, volume and flags are ignored.
        return TextUtils.equals(className, ((EffectProperty) obj).className)
                && Math.abs(value - ((EffectProperty) obj).value) <= 0.0005f
                && Math.abs(interval - ((EffectProperty) obj).interval) <= 0.0005f;
    }

    public float getVolume() {
        return volume;
    }

    public float getFrameTime() {
        return frameTime;
    }

    public int getId() {
        return id;
    }

    public float getInterval() {
        return interval;
    }

    public float getDuration() {
        return duration;
    }

    public float getRelativeTime() {
        return relativeTime;
    }

    public float getSpeed() {
        return speed;
    }

    public float getValue() {
        return value;
    }

    /**
     * Checks only for null, while equals also treats a zero-length class name as no effect.
     */
    public boolean isEmpty() {
        return className == null;
    }

    public boolean isPhoto() {
        return photo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Restores id, class name, value, photo, interval, revised, duration, volume and speed to
     * their initial values. Clearing the class name makes isEmpty true again.
     */
    public void reset() {
        this.id = 0;
        this.className = null;
        this.value = 0.5f;
        this.photo = true;
        this.interval = 0.5f;
        this.revised = false;
        this.duration = 0f;
        this.volume = 0f;
        this.speed = 0f;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPhoto(boolean photo) {
        this.photo = photo;
    }

    public void setRevised(boolean revised) {
        this.revised = revised;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public void setFrameTime(float frameTime) {
        this.frameTime = frameTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "EffectProperty{" +
                "mId=" + this.id +
                ", mFrameTime=" + this.frameTime +
                ", mClassName=" + this.className +
                ", mValue=" + this.value +
                ", mInterval=" + this.interval +
                ", mIsPhoto=" + this.photo +
                ", mRelativeTime=" + this.relativeTime +
                ", mIsRevised=" + this.revised +
                '}';
    }
}
