/*
 * Holds a color-mix setting made of a mode plus brightness and contrast amounts, which Gson stores
 * under short keys; value equality, hashing, copying and a default check let callers compare and
 * reset it.
 */
package com.jalralin.instashot.videoengine;

import java.util.Objects;

public class ColorMixInfo {
    @com.google.gson.annotations.SerializedName("CMI_1")
    private int mode = 0;
    @com.google.gson.annotations.SerializedName("CMI_2")
    private float brightness;
    @com.google.gson.annotations.SerializedName("CMI_3")
    private float contrast;

    @Override
    public int hashCode() {
        return Objects.hash(this.mode, this.brightness, this.contrast);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ColorMixInfo colorMixInfo = (ColorMixInfo) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the boxed Float hashes used in hashCode.
        if (this.mode != colorMixInfo.mode || Float.compare(colorMixInfo.brightness, this.brightness) != 0 || Float.compare(colorMixInfo.contrast, this.contrast) != 0) {
            equal = false;
        }
        return equal;
    }

    public ColorMixInfo copy() {
        // All three fields go into a new instance, so later changes to either object leave the
        // other unchanged.
        ColorMixInfo colorMixInfo = new ColorMixInfo();
        colorMixInfo.mode = this.mode;
        colorMixInfo.contrast = this.contrast;
        colorMixInfo.brightness = this.brightness;
        return colorMixInfo;
    }

    public int getMode() {
        return this.mode;
    }

    public float getContrast() {
        return this.contrast;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public boolean isDefault() {
        // Uses a 1e-6 tolerance, so a brightness of 1e-7 counts as default even though equals
        // would tell it apart from a reset instance.
        return this.mode == 0 && Math.abs(this.brightness) <= 1.0E-6f && Math.abs(this.contrast) <= 1.0E-6f;
    }

    public void reset() {
        this.mode = 0;
        this.brightness = 0.0f;
        this.contrast = 0.0f;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setContrast(float f) {
        this.contrast = f;
    }

    public void setBrightness(float f) {
        this.brightness = f;
    }
}
