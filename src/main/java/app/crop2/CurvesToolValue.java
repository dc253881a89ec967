/*
 * Bundles four tone curves, one for luminance and one each for red, green and blue, each held as a
 * CurvesValue. Every operation here applies the same step to all four curves. Gson reads each
 * curve under its CTV key or an alternate single-letter key.
 */
package app.crop2;

import java.io.Serializable;

public class CurvesToolValue implements Cloneable, Serializable {
    @com.google.gson.annotations.SerializedName(value = "CTV_0", alternate = "a")
    public CurvesValue luminanceCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_1", alternate = "b")
    public CurvesValue redCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_2", alternate = "c")
    public CurvesValue greenCurve = new CurvesValue();
    @com.google.gson.annotations.SerializedName(value = "CTV_3", alternate = "d")
    public CurvesValue blueCurve = new CurvesValue();

    /**
     * Copies the values into the existing curve objects instead of replacing them, so code holding
     * references to this object's curves sees the new values.
     */
    public void copyFrom(CurvesToolValue other) {
        this.luminanceCurve.copyFrom(other.luminanceCurve);
        this.redCurve.copyFrom(other.redCurve);
        this.greenCurve.copyFrom(other.greenCurve);
        this.blueCurve.copyFrom(other.blueCurve);
    }

    /**
     * True only when all four curves report default levels. CurvesValue.isDefault ignores outputs
     * and points.
     */
    public boolean isDefault() {
        return this.luminanceCurve.isDefault()
                && this.redCurve.isDefault()
                && this.greenCurve.isDefault()
                && blueCurve.isDefault();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone alone would share the curve objects with the copy, so each curve is cloned
        // in turn.
        CurvesToolValue result = (CurvesToolValue) super.clone();
        result.redCurve = (CurvesValue) this.redCurve.clone();
        result.greenCurve = (CurvesValue) this.greenCurve.clone();
        result.blueCurve = (CurvesValue) this.blueCurve.clone();
        result.luminanceCurve = (CurvesValue) this.luminanceCurve.clone();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since instanceof fails on null.
        if (!(obj instanceof CurvesToolValue)) {
            return false;
        }
        return this.luminanceCurve.equals(((CurvesToolValue) obj).luminanceCurve)
                && this.redCurve.equals(((CurvesToolValue) obj).redCurve)
                && this.greenCurve.equals(((CurvesToolValue) obj).greenCurve)
                && this.blueCurve.equals(((CurvesToolValue) obj).blueCurve);
    }

    @Override
    public String toString() {
        return "CurvesToolValue{" +
                "luminanceCurve=" + this.luminanceCurve +
                ", redCurve=" + this.redCurve +
                ", greenCurve=" + this.greenCurve +
                ", blueCurve=" + this.blueCurve +
                "}";
    }
}
