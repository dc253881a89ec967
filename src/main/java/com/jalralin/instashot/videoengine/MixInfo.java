/*
 * Holds a blend type and an x/y offset, serialized under short keys, with value equality, copying
 * and a default check.
 */
package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MixInfo {
    @SerializedName("CMI_1")
    private int type = 0;
    @SerializedName("CMI_2")
    private float offsetX;
    @SerializedName("CMI_3")
    private float offsetY;

    public MixInfo copy() {
        MixInfo mixInfo = new MixInfo();
        mixInfo.type = this.type;
        mixInfo.offsetY = this.offsetY;
        mixInfo.offsetX = this.offsetX;
        return mixInfo;
    }

    public int getType() {
        return type;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, offsetX, offsetY);
    }

    /**
     * Counts offsets within 1e-6 of zero as default, while equals compares floats exactly, so a
     * near-zero offset can count as default yet not equal a reset instance.
     */
    public boolean isDefault() {
        return type == 0 && Math.abs(offsetX) <= 1.0e-6f && Math.abs(offsetY) <= 1.0e-6f;
    }

    @Override
    public boolean equals(Object o) {
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching the float
        // hashing in hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MixInfo that = (MixInfo) o;
        return type == that.type &&
                Float.compare(that.offsetX, offsetX) == 0 &&
                Float.compare(that.offsetY, offsetY) == 0;
    }

    public void reset() {
        type = 0;
        offsetX = 0.0f;
        offsetY = 0.0f;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
}
