/*
 * Holds an item's animation settings: primary, secondary and transition type codes, two masks,
 * timing, scale and alpha, serialized by Gson under short keys. The query methods treat a zero
 * code as unset, and the isNew checks decide whether a proposed code differs from the active type
 * or mask. copyFrom, clone, equals and resetAll each cover all ten fields, so a new field must be
 * added to each of them.
 */
package com.jalralin.graphics.entity;

import com.google.gson.annotations.SerializedName;

public class AnimationProperties implements Cloneable {
    @SerializedName("AP_0")
    public int primaryType = 0;

    @SerializedName("AP_1")
    public int secondaryType = 0;

    @SerializedName("AP_2")
    public int transitionType = 0;

    @SerializedName("AP_7")
    public int primaryMask = 0;

    @SerializedName("AP_8")
    public int secondaryMask = 0;

    @SerializedName("AP_3")
    public long startTime;

    @SerializedName("AP_9")
    public long endTime;

    @SerializedName("AP_4")
    public float scale;

    @SerializedName("AP_5")
    public float alpha;

    @SerializedName("AP_6")
    public long duration;

    public boolean hasPrimaryType() {
        return this.primaryType != 0;
    }

    public boolean hasSecondaryType() {
        return this.secondaryType != 0;
    }

    /**
     * The bounds are inclusive: 12 and 21 match, while 11 and 22 do not.
     */
    public boolean isTransitionInLowRange() {
        return this.transitionType >= 12 && this.transitionType <= 21;
    }

    public boolean isTransitionInHighRange() {
        return this.transitionType >= 34 && this.transitionType <= 39;
    }

    public boolean hasPrimary() {
        return this.primaryType != 0 || this.primaryMask != 0;
    }

    public boolean hasPrimaryMask() {
        return this.primaryMask != 0;
    }

    public boolean hasSecondaryMask() {
        return this.secondaryMask != 0;
    }

    public boolean hasSecondary() {
        return this.secondaryType != 0 || this.secondaryMask != 0;
    }

    public boolean hasAnyType() {
        return hasPrimaryType() || hasSecondaryType();
    }

    public boolean hasAnyMask() {
        return hasPrimaryMask() || hasSecondaryMask();
    }

    /**
     * Returns true when the transition code falls in either range or any type or mask is nonzero.
     * A transition code outside both ranges, such as 5, does not count as animation on its own.
     */
    public boolean hasAnimation() {
        if (isTransitionInLowRange() || hasAnyType() || hasAnyMask() || isTransitionInHighRange()) {
            return true;
        }
        return false;
    }

    /**
     * Zero is never new; any other code is new when it differs from the stored transition.
     */
    public boolean isNewTransitionType(int type) {
        if (type == 0) {
            return false;
        }
        if (this.transitionType != type) {
            return true;
        }
        return false;
    }

    /**
     * A set type takes precedence over the mask. With type 3, proposal 3 is not new. With type 0
     * and mask 5, proposal 5 is not new but 7 is. When both are zero, any nonzero proposal is new.
     */
    public boolean isNewPrimaryType(int type) {
        if (type == 0) {
            return false;
        }
        int current = this.primaryType;
        if (current == 0 && this.primaryMask == 0) {
            return true;
        } else if (current != 0) {
            if (current != type) {
                return true;
            }
            return false;
        } else if (this.primaryMask != type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Follows the same rules as isNewPrimaryType, applied to the secondary type and mask.
     */
    public boolean isNewSecondaryType(int type) {
        if (type == 0) {
            return false;
        }
        int current = this.secondaryType;
        if (current == 0 && this.secondaryMask == 0) {
            return true;
        } else if (current != 0) {
            if (current != type) {
                return true;
            }
            return false;
        } else if (this.secondaryMask != type) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null source leaves this object unchanged. Returning this lets clone create and fill a copy
     * in one expression.
     */
    public AnimationProperties copyFrom(AnimationProperties animationProperties) {
        if (animationProperties == null) {
            return this;
        }
        this.primaryType = animationProperties.primaryType;
        this.secondaryType = animationProperties.secondaryType;
        this.transitionType = animationProperties.transitionType;
        this.primaryMask = animationProperties.primaryMask;
        this.secondaryMask = animationProperties.secondaryMask;
        this.startTime = animationProperties.startTime;
        this.endTime = animationProperties.endTime;
        this.scale = animationProperties.scale;
        this.alpha = animationProperties.alpha;
        this.duration = animationProperties.duration;
        return this;
    }

    @Override
    public Object clone() {
        return new AnimationProperties().copyFrom(this);
    }

    /**
     * Scale and alpha are kept here; resetAll zeroes them as well.
     */
    public void clear() {
        this.primaryType = 0;
        this.secondaryType = 0;
        this.transitionType = 0;
        this.startTime = 0;
        this.duration = 0;
        this.primaryMask = 0;
        this.secondaryMask = 0;
        this.endTime = 0;
    }

    public void resetAll() {
        clear();
        this.scale = 0.0f;
        this.alpha = 0.0f;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AnimationProperties that = (AnimationProperties) obj;
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        if (this.primaryType == that.primaryType
                && this.secondaryType == that.secondaryType
                && this.transitionType == that.transitionType
                && this.primaryMask == that.primaryMask
                && this.secondaryMask == that.secondaryMask
                && this.startTime == that.startTime
                && this.endTime == that.endTime
                && Float.compare(that.scale, this.scale) == 0
                && Float.compare(that.alpha, this.alpha) == 0
                && this.duration == that.duration) {
            return true;
        }
        return false;
    }
}
