/*
 * Holds five main points with defaults 0, 25, 50, 75 and 100, five alt points with the same
 * defaults, and an optional customPoints array. Gson writes the CV_ keys and also accepts the
 * single-letter alternates when reading. isIdentity and equals look only at the five main points.
 * copyFrom carries every field over and puts customPoints into a new array.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import com.google.gson.annotations.SerializedName;

import strings.StringDecoder;

import java.io.Serializable;
import java.util.Arrays;

public class CurveData implements Cloneable, Serializable {
    @SerializedName(value = "CV_0", alternate = {"a"})
    public float zeroPoint = 0;
    @SerializedName(value = "CV_1", alternate = {"b"})
    public float quarterPoint = 25;
    @SerializedName(value = "CV_2", alternate = {"c"})
    public float midPoint = 50;
    @SerializedName(value = "CV_3", alternate = {"d"})
    public float threeQuarterPoint = 75;
    @SerializedName(value = "CV_4", alternate = {"e"})
    public float fullPoint = 100;

    @SerializedName(value = "CV_5", alternate = {"f"})
    public float altZeroPoint = 0;
    @SerializedName(value = "CV_6", alternate = {"g"})
    public float altQuarterPoint = 25;
    @SerializedName(value = "CV_7", alternate = {"h"})
    public float altMidPoint = 50;
    @SerializedName(value = "CV_8", alternate = {"i"})
    public float altThreeQuarterPoint = 75;
    @SerializedName(value = "CV_9", alternate = {"j"})
    public float altFullPoint = 100;

    /**
     * Null unless it is set; copyFrom keeps a null source as null.
     */
    @SerializedName(value = "CV_10", alternate = {"k"})
    public float[] customPoints;

    public void copyFrom(CurveData from) {
        this.zeroPoint = from.zeroPoint;
        this.quarterPoint = from.quarterPoint;
        this.midPoint = from.midPoint;
        this.threeQuarterPoint = from.threeQuarterPoint;
        this.fullPoint = from.fullPoint;
        this.altZeroPoint = from.altZeroPoint;
        this.altQuarterPoint = from.altQuarterPoint;
        this.altMidPoint = from.altMidPoint;
        this.altThreeQuarterPoint = from.altThreeQuarterPoint;
        this.altFullPoint = from.altFullPoint;

        // A new array, so later edits to either object's custom points do not reach the other.
        this.customPoints = from.customPoints != null ? Arrays.copyOf(from.customPoints, from.customPoints.length) : null;
    }

    public boolean isIdentity() {
        // True when each main point lies within 1e-5 of its default; the alt points and
        // customPoints are not checked.
        return Math.abs(zeroPoint - 0f) < 1e-5 && Math.abs(quarterPoint - 25f) < 1e-5 && Math.abs(midPoint - 50f) < 1e-5 && Math.abs(threeQuarterPoint - 75f) < 1e-5 && Math.abs(fullPoint - 100f) < 1e-5;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Shallow, so the clone shares the customPoints array with the original, whereas copyFrom
        // gives the target its own copy.
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CurveData)) {
            return false;
        }
        CurveData set = (CurveData) obj;
        // The tolerance of 0.0005 is looser than isIdentity's 1e-5; e.g. a midPoint of 50.0003
        // equals a default curve yet is not identity. Alt points and customPoints are ignored here
        // too.
        return Math.abs(this.zeroPoint - set.zeroPoint) < 0.0005f &&
                Math.abs(this.quarterPoint - set.quarterPoint) < 0.0005f &&
                Math.abs(this.midPoint - set.midPoint) < 0.0005f &&
                Math.abs(this.threeQuarterPoint - set.threeQuarterPoint) < 0.0005f &&
                Math.abs(this.fullPoint - set.fullPoint) < 0.0005f;
    }

    @Override
    public String toString() {
        // Joins the five main points, each after a StringDecoder.decode result, and closes with a
        // brace.
        return StringDecoder.decode("", "") + zeroPoint + StringDecoder.decode("", "") + quarterPoint
                + StringDecoder.decode("", "") + midPoint + StringDecoder.decode("", "") + threeQuarterPoint
                + StringDecoder.decode("", "") + fullPoint
                + '}';
    }
}
