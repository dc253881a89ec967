/*
 * Describes one tone curve as five input levels, blacks through whites (0, 25, 50, 75 and 100 by
 * default), five matching outputs, and an optional points array. Comparison and default checks
 * look only at the five levels. Curves that differ only in outputs or points therefore count as
 * equal, and as default. Gson maps each field to a CV key or an alternate letter.
 */
package app.crop2;

import java.io.Serializable;
import java.util.Arrays;

public class CurvesValue implements Cloneable, Serializable {
    @com.google.gson.annotations.SerializedName(value = "CV_0", alternate = "a")
    public float blacksLevel = 0.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_1", alternate = "b")
    public float shadowsLevel = 25.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_2", alternate = "c")
    public float midtonesLevel = 50.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_3", alternate = "d")
    public float highlightsLevel = 75.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_4", alternate = "e")
    public float whitesLevel = 100.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_5", alternate = "f")
    public float blacksOutput = 0.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_6", alternate = "g")
    public float shadowsOutput = 25.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_7", alternate = "h")
    public float midtonesOutput = 50.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_8", alternate = "i")
    public float highlightsOutput = 75.0f;
    @com.google.gson.annotations.SerializedName(value = "CV_9", alternate = "j")
    public float whitesOutput = 100.0f;
    /**
     * May be null; copyFrom keeps a null as null.
     */
    @com.google.gson.annotations.SerializedName(value = "CV_10", alternate = "k")
    public float[] points;

    public void copyFrom(CurvesValue other) {
        this.blacksLevel = other.blacksLevel;
        this.shadowsLevel = other.shadowsLevel;
        this.midtonesLevel = other.midtonesLevel;
        this.highlightsLevel = other.highlightsLevel;
        this.whitesLevel = other.whitesLevel;
        this.blacksOutput = other.blacksOutput;
        this.shadowsOutput = other.shadowsOutput;
        this.midtonesOutput = other.midtonesOutput;
        this.highlightsOutput = other.highlightsOutput;
        this.whitesOutput = other.whitesOutput;
        // Allocates a new array, so later edits to either object's points do not reach the other.
        this.points = other.points != null ? Arrays.copyOf(other.points, other.points.length) : null;
    }

    public boolean isDefault() {
        // The tolerance is 0.00001, finer than the 0.0005 used by equals. A shadows level of
        // 25.0002 therefore equals 25 under equals but is not default.
        return Math.abs(blacksLevel - 0.0f) < 0.00001
                && Math.abs(shadowsLevel - 25) < 0.00001
                && Math.abs(midtonesLevel - 50) < 0.00001
                && Math.abs(highlightsLevel - 75) < 0.00001
                && Math.abs(whitesLevel - 100) < 0.00001;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Field-by-field shallow copy: the clone refers to the same points array as this object.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CurvesValue)) {
            return false;
        }
        // Each level may differ by less than 0.0005, so midtones 50 and 50.0004 compare equal.
        return Math.abs(this.blacksLevel - ((CurvesValue) obj).blacksLevel) < 0.0005f
                && Math.abs(this.shadowsLevel - ((CurvesValue) obj).shadowsLevel) < 0.0005f
                && Math.abs(this.midtonesLevel - ((CurvesValue) obj).midtonesLevel) < 0.0005f
                && Math.abs(this.highlightsLevel - ((CurvesValue) obj).highlightsLevel) < 0.0005f
                && Math.abs(this.whitesLevel - ((CurvesValue) obj).whitesLevel) < 0.0005f;
    }

    @Override
    public String toString() {
        return "CurvesValue{" +
                "blacksLevel=" + this.blacksLevel +
                ", shadowsLevel=" + this.shadowsLevel +
                ", midtonesLevel=" + this.midtonesLevel +
                ", highlightsLevel=" + this.highlightsLevel +
                ", whitesLevel=" + this.whitesLevel +
                "}";
    }
}
