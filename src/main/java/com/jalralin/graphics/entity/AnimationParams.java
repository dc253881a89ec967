/*
 * Holds one item's animation settings as public fields, serialised by Gson under short keys, and
 * answers which animations apply. Type, category and loop fields use 0 for none, and the has/is
 * checks read them. copyFrom, clone and equals cover all ten fields. clearFields resets every
 * field but the scale pair, which resetAll also zeroes.
 */
package com.jalralin.graphics.entity;

import com.google.gson.annotations.SerializedName;

public class AnimationParams implements Cloneable {

    @SerializedName("AP_0")
    public int inAnimationType = 0;
    @SerializedName("AP_1")
    public int outAnimationType = 0;
    @SerializedName("AP_2")
    public int category = 0;
    @SerializedName("AP_3")
    public long startTime;
    @SerializedName("AP_6")
    public long endTime;

    @SerializedName("AP_7")
    public int inLoopType = 0;
    @SerializedName("AP_8")
    public int outLoopType = 0;
    @SerializedName("AP_9")
    public long duration;

    /**
     * The keys are not in field order: AP_4 and AP_5 belong to the scale pair, while endTime uses
     * AP_6, so changing a key stops saved values from being read into that field.
     */
    @SerializedName("AP_4")
    public float scaleX;
    @SerializedName("AP_5")
    public float scaleY;


    /**
     * True when the category is in either numeric range or any in, out or loop type is non-zero;
     * e.g. category 15 alone is enough.
     */
    public boolean hasAnyAnimation() {
        return isEffectCategory() || hasInOrOut() || hasLoop() || isSpecialCategory();
    }

    @Override
    public Object clone() {
        // Builds a fresh object and copies every field into it instead of calling Object.clone, so
        // no CloneNotSupportedException can arise.
        return new AnimationParams().copyFrom(this);
    }

    public AnimationParams copyFrom(AnimationParams other) {
        // A null source leaves this object unchanged and still returns it for chaining.
        if (other == null) {
            return this;
        }
        inAnimationType = other.inAnimationType;
        outAnimationType = other.outAnimationType;
        category = other.category;

        inLoopType = other.inLoopType;
        outLoopType = other.outLoopType;
        startTime = other.startTime;
        duration = other.duration;

        scaleX = other.scaleX;
        scaleY = other.scaleY;
        endTime = other.endTime;
        return this;
    }

    public void resetAll() {
        clearFields();
        scaleX = scaleY = 0f;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AnimationParams another = (AnimationParams) obj;
        return inAnimationType == another.inAnimationType
                && outAnimationType == another.outAnimationType
                && category == another.category
                && inLoopType == another.inLoopType
                && outLoopType == another.outLoopType
                && startTime == another.startTime
                && duration == another.duration
                && Float.compare(another.scaleX, scaleX) == 0
                && Float.compare(another.scaleY, scaleY) == 0
                && endTime == another.endTime;
    }

    public boolean hasInAnimation() {
        return inAnimationType != 0;
    }

    public boolean hasOutAnimation() {
        return outAnimationType != 0;
    }

    public boolean hasInOrOut() {
        return hasInAnimation() || hasOutAnimation();
    }

    public boolean isEffectCategory() {
        // Both bounds are inclusive: 12 and 21 count, 22 does not.
        return category >= 12 && category <= 21;
    }

    public boolean isSpecialCategory() {
        return category >= 34 && category <= 39;
    }

    public boolean hasInLoop() {
        return inLoopType != 0;
    }

    public boolean hasOutLoop() {
        return outLoopType != 0;
    }

    public boolean hasLoop() {
        return hasInLoop() || hasOutLoop();
    }

    public boolean hasAnyEffect() {
        return inAnimationType != 0 || inLoopType != 0;
    }

    public boolean hasAnyOutEffect() {
        return outAnimationType != 0 || outLoopType != 0;
    }

    public void clearFields() {
        inAnimationType = 0;
        outAnimationType = 0;
        category = 0;
        inLoopType = 0;
        outLoopType = 0;

        startTime = 0;
        endTime = 0;
        duration = 0;
    }

    public boolean differsFromCategory(int type) {
        // A zero argument means nothing was requested, so it never differs; any other value
        // differs unless it equals category.
        if (type == 0) {
            return false;
        }
        return category != type;
    }

    public boolean differsFromInType(int type) {
        if (type == 0) {
            return false;
        }
        // With neither in field set, any non-zero type differs. When both are set, only the
        // animation type is compared; e.g. animation 3, loop 5 and type 5 gives true.
        if (inAnimationType == 0 && inLoopType == 0) {
            return true;
        }
        if (inAnimationType != 0) {
            return inAnimationType != type;
        }
        return inLoopType != type;
    }

    public boolean differsFromOutType(int type) {
        if (type == 0) {
            return false;
        }
        // Same rule as differsFromInType, applied to the out fields.
        if (outAnimationType == 0 && outLoopType == 0) {
            return true;
        }
        if (outAnimationType != 0) {
            return outAnimationType != type;
        }
        return outLoopType != type;
    }
}
