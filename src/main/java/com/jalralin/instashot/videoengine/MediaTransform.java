/*
 * Holds a media layout transform of mode, alpha, scale, translation, rotation and skew, which Gson
 * stores under short keys, and turns it into an android.graphics.Matrix. Mode -1 marks an unset
 * transform, and reset restores it along with the other defaults. getMatrix rebuilds one matrix
 * object owned by the instance on every call.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.Matrix;

import strings.StringDecoder;

public class MediaTransform {
    @com.google.gson.annotations.SerializedName("MP_8")
    public float skew = 0.0f;
    @com.google.gson.annotations.SerializedName("MP_0")
    public int mode = -1;
    @com.google.gson.annotations.SerializedName("MP_2")
    public float alpha;
    @com.google.gson.annotations.SerializedName("MP_7")
    public float rotation = 0.0f;
    @com.google.gson.annotations.SerializedName("MP_3")
    public float scaleX = 1.0f;
    @com.google.gson.annotations.SerializedName("MP_4")
    public float scaleY = 1.0f;
    @com.google.gson.annotations.SerializedName("MP_5")
    public float translateX = 0.0f;
    @com.google.gson.annotations.SerializedName("MP_6")
    public float translateY = 0.0f;
    /**
     * Every getMatrix call reuses this object, so a returned matrix changes when getMatrix is
     * called again; a caller that keeps it needs its own copy.
     */
    private final Matrix matrix = new Matrix();

    public MediaTransform copy() {
        MediaTransform mediaTransform = new MediaTransform();
        mediaTransform.copyFrom(this);
        return mediaTransform;
    }

    public void copyFrom(MediaTransform mediaTransform) {
        this.mode = mediaTransform.mode;
        this.alpha = mediaTransform.alpha;
        this.scaleX = mediaTransform.scaleX;
        this.scaleY = mediaTransform.scaleY;
        this.translateX = mediaTransform.translateX;
        this.translateY = mediaTransform.translateY;
        this.rotation = mediaTransform.rotation;
        this.skew = mediaTransform.skew;
    }

    public Matrix getMatrix() {
        this.matrix.reset();
        float f = this.scaleX;
        float f2 = this.scaleY;
        int i = this.mode;
        // Modes 4 and 6 scale uniformly; mode 0 does not scale, mode 1 scales only vertically.
        if (i == 4 || i == 6) {
            f = Math.min(f, f2);
            f2 = f;
        } else if (i != 0) {
            if (i == 1) {
                f = 1.0f;
            }
        } else {
            f = 1.0f;
            f2 = f;
        }
        // Other modes use scaleX and scaleY unchanged. Scale, then rotation in degrees, then
        // translation are applied in that order, so the translation is neither scaled nor rotated.
        // Example: mode 4 with scaleX 2 and scaleY 3 scales both axes by 2.
        this.matrix.postScale(f, f2);
        this.matrix.postRotate(this.rotation);
        this.matrix.postTranslate(this.translateX, this.translateY);
        return this.matrix;
    }

    public boolean isSet() {
        return this.mode != -1;
    }

    public void reset() {
        this.mode = -1;
        this.alpha = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.rotation = 0.0f;
        this.skew = 0.0f;
    }

    @Override
    public String toString() {
        // Joins the fields in the order mode, alpha, scaleX, scaleY, translateX, translateY,
        // rotation, skew, each after a StringDecoder prefix, and ends with a closing brace.
        return StringDecoder.decode("", "") + this.mode + StringDecoder.decode("", "") + this.alpha + StringDecoder.decode("", "") + this.scaleX + StringDecoder.decode("", "") + this.scaleY + StringDecoder.decode("", "") + this.translateX + StringDecoder.decode("", "") + this.translateY + StringDecoder.decode("", "") + this.rotation + StringDecoder.decode("", "") + this.skew + "}";
    }
}
