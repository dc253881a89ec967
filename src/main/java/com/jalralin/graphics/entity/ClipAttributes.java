/*
 * Holds a clip's timing, scale, rotation and five integer type codes, which Gson serialises under
 * short keys, and answers which of the codes are set. A code of 0 means unset throughout: the has
 * methods test for non-zero, the differsFrom methods treat a requested 0 as no difference, and the
 * reset methods return fields to zero. copyFrom and equals both cover all ten fields.
 */
package com.jalralin.graphics.entity;

import com.google.gson.annotations.SerializedName;

public class ClipAttributes implements Cloneable {
    @SerializedName("AP_3")
    public long startTime;

    @SerializedName("AP_6")
    public long duration;

    @SerializedName("AP_5")
    public float rotation;

    @SerializedName("AP_4")
    public float scale;

    @SerializedName("AP_9")
    public long endTime;

    @SerializedName("AP_0")
    public int blendType = 0;

    @SerializedName("AP_1")
    public int filterType = 0;

    @SerializedName("AP_2")
    public int transitionType = 0;

    @SerializedName("AP_7")
    public int maskType = 0;

    @SerializedName("AP_8")
    public int overlayType = 0;

    /**
     * A null source leaves this instance unchanged. It returns this so that clone can chain the
     * call.
     */
    public ClipAttributes copyFrom(ClipAttributes source) {
        if (source == null) {
            return this;
        }
        this.blendType = source.blendType;
        this.filterType = source.filterType;
        this.transitionType = source.transitionType;
        this.maskType = source.maskType;
        this.overlayType = source.overlayType;
        this.startTime = source.startTime;
        this.endTime = source.endTime;
        this.scale = source.scale;
        this.rotation = source.rotation;
        this.duration = source.duration;
        return this;
    }

    @Override // java.lang.Object
    public Object clone() {
        return new ClipAttributes().copyFrom(this);
    }

    public boolean hasAnyEffect() {
        return isEffectRange()
                || hasFilterOrBlend()
                || hasMaskOrOverlay()
                || isTransitionRange();
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        boolean equal = false;
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            ClipAttributes presetParams = (ClipAttributes) o;
            // Float.compare treats two NaN values as equal and tells 0.0 from -0.0, which == would
            // not.
            if (this.blendType == presetParams.blendType
                    && this.filterType == presetParams.filterType
                    && this.transitionType == presetParams.transitionType
                    && this.maskType == presetParams.maskType
                    && this.overlayType == presetParams.overlayType
                    && this.startTime == presetParams.startTime
                    && this.endTime == presetParams.endTime
                    && Float.compare(presetParams.scale, this.scale) == 0
                    && Float.compare(presetParams.rotation, this.rotation) == 0
                    && this.duration == presetParams.duration) {
                equal = true;
            }
            return equal;
        }
        return false;
    }

    public boolean hasBlend() {
        return this.blendType != 0;
    }

    public boolean hasFilter() {
        return this.filterType != 0;
    }

    /**
     * Both transition range checks in this class are inclusive at each end, here 34 through 39.
     */
    public boolean isTransitionRange() {
        return this.transitionType >= 34 && this.transitionType <= 39;
    }

    /**
     * Gives the same result as hasBlend() || hasMask().
     */
    public boolean hasAdjustment() {
        return (this.blendType == 0 && this.maskType == 0) ? false : true;
    }

    public boolean hasMask() {
        return this.maskType != 0;
    }

    public boolean hasOverlay() {
        return this.overlayType != 0;
    }

    public boolean hasFilterOrOverlay() {
        return (this.filterType == 0 && this.overlayType == 0) ? false : true;
    }

    public boolean hasFilterOrBlend() {
        return hasBlend() || hasFilter();
    }

    public boolean hasMaskOrOverlay() {
        return hasMask() || hasOverlay();
    }

    public boolean isEffectRange() {
        return this.transitionType >= 12 && this.transitionType <= 21;
    }

    /**
     * Example: with transitionType 15, newType 15 gives false and newType 7 gives true. newType 0
     * always gives false.
     */
    public boolean differsFromType(int newType) {
        if (newType == 0) {
            return false;
        }
        return this.transitionType != newType;
    }

    /**
     * Blend takes precedence over mask. With blendType 3 and maskType 5, newBlend 5 returns true
     * because only blendType is compared. With blendType 0 and maskType 5 it returns false. If
     * both are 0, any non-zero request differs.
     */
    public boolean differsFromBlend(int newBlend) {
        if (newBlend == 0) {
            return false;
        }
        if (this.blendType == 0 && this.maskType == 0) {
            return true;
        }
        if (this.blendType != 0) {
            return this.blendType != newBlend;
        }
        return this.maskType != newBlend;
    }

    /**
     * Follows the same rule, with filter taking precedence over overlay.
     */
    public boolean differsFromFilter(int newFilter) {
        if (newFilter == 0) {
            return false;
        }
        if (this.filterType == 0 && this.overlayType == 0) {
            return true;
        }
        if (this.filterType != 0) {
            return this.filterType != newFilter;
        }
        return this.overlayType != newFilter;
    }

    /**
     * Also clears scale and rotation, which resetIntegers leaves as they are.
     */
    public void resetAll() {
        resetIntegers();
        this.scale = 0.0f;
        this.rotation = 0.0f;
    }

    /**
     * Zeroes the five type codes and all three long timing fields.
     */
    public void resetIntegers() {
        this.blendType = 0;
        this.filterType = 0;
        this.transitionType = 0;
        this.startTime = 0L;
        this.duration = 0L;
        this.maskType = 0;
        this.overlayType = 0;
        this.endTime = 0L;
    }
}
