/*
 * Groups four CurveData objects: a master curve and one each for red, green and blue, which Gson
 * stores under CTV_ keys or single-letter alternates. The constructor creates all four, so
 * copyFrom, isDefault and equals can call into them without null checks. Each of those methods
 * applies the matching CurveData method to the four curves in turn.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import com.google.gson.annotations.SerializedName;

import strings.StringDecoder;

import java.io.Serializable;

public class CurveSet implements Cloneable, Serializable {
    @SerializedName(value = "CTV_0", alternate = {"a"})
    public CurveData masterCurve;
    @SerializedName(value = "CTV_1", alternate = {"b"})
    public CurveData redCurve;
    @SerializedName(value = "CTV_2", alternate = {"c"})
    public CurveData greenCurve;
    @SerializedName(value = "CTV_3", alternate = {"d"})
    public CurveData blueCurve;

    /**
     * Every curve starts at the CurveData defaults, so a newly built set reports isDefault as
     * true.
     */
    public CurveSet() {
        masterCurve = new CurveData();
        redCurve = new CurveData();
        greenCurve = new CurveData();
        blueCurve = new CurveData();
    }

    public void copyFrom(CurveSet curveSet) {
        // Copies into the existing CurveData objects instead of replacing them; all four curves of
        // the source must be non-null.
        masterCurve.copyFrom(curveSet.masterCurve);
        redCurve.copyFrom(curveSet.redCurve);
        greenCurve.copyFrom(curveSet.greenCurve);
        blueCurve.copyFrom(curveSet.blueCurve);
    }

    public boolean isDefault() {
        return masterCurve.isIdentity() && redCurve.isIdentity() && greenCurve.isIdentity() && blueCurve.isIdentity();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Replaces each curve with its own clone, so the copy's curves can be edited apart from
        // the original's.
        CurveSet ret = (CurveSet) super.clone();
        ret.redCurve = (CurveData) redCurve.clone();
        ret.greenCurve = (CurveData) greenCurve.clone();
        ret.blueCurve = (CurveData) blueCurve.clone();
        ret.masterCurve = (CurveData) masterCurve.clone();
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CurveSet)) {
            return false;
        }
        CurveSet set = (CurveSet) obj;
        // Relies on CurveData.equals, so only the five main points of each curve are compared.
        return this.masterCurve.equals(set.masterCurve) && this.redCurve.equals(set.redCurve) &&
                this.greenCurve.equals(set.greenCurve) && this.blueCurve.equals(set.blueCurve);
    }

    @Override
    public String toString() {
        // Concatenates the four curves' own toString output after StringDecoder.decode results and
        // closes with a brace.
        return StringDecoder.decode("", "") + masterCurve
                +
                StringDecoder.decode("", "") + redCurve + StringDecoder.decode("", "") + greenCurve
                + StringDecoder.decode("", "") + blueCurve + "}";
    }

}
