/*
 * Holds a set of float adjustment values, two integer indices, a mode, a visibility flag, a label,
 * a CurveSet and an HslSettings, which Gson stores under the FP_ keys. Neutral values are 0 or 1,
 * and isNeutral, isNeutralCore and isBlank test for that state with a 0.0005 tolerance. copyFrom,
 * assign, clear, reset and resetKeepingOpacity differ in which fields they overwrite, and each
 * fills the existing nested curves and hsl objects rather than replacing them. clone deep-copies
 * the nested objects, and equals and approxEquals compare the same fields with the same tolerance.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import android.text.TextUtils;

import strings.StringDecoder;

import java.io.Serializable;

public class ImageAdjustment implements Cloneable, Serializable {
    /**
     * mode is copied by copyFrom and printed by toString, but it takes no part in the neutrality
     * tests or either equality method.
     */
    @com.google.gson.annotations.SerializedName("FP_1")
    private int mode = 0;

    @com.google.gson.annotations.SerializedName("FP_3")
    private float brightness;

    /**
     * contrast, hue, gamma, vignette, opacity and scale start at 1.0 and the other floats at 0. A
     * new instance therefore passes every scalar check in isNeutral.
     */
    @com.google.gson.annotations.SerializedName("FP_4")
    private float contrast = 1.0f;

    @com.google.gson.annotations.SerializedName("FP_5")
    private float saturation;

    @com.google.gson.annotations.SerializedName("FP_6")
    private float hue = 1.0f;

    @com.google.gson.annotations.SerializedName("FP_8")
    private float sharpness;

    @com.google.gson.annotations.SerializedName("FP_9")
    private float exposure;

    @com.google.gson.annotations.SerializedName("FP_10")
    private float gamma = 1.0f;

    @com.google.gson.annotations.SerializedName("FP_11")
    private float vignette = 1.0f;

    @com.google.gson.annotations.SerializedName("FP_12")
    private float highlight;

    @com.google.gson.annotations.SerializedName("FP_13")
    private float shadow;

    @com.google.gson.annotations.SerializedName("FP_14")
    private float whiteBalance;

    @com.google.gson.annotations.SerializedName("FP_15")
    private float temperature;

    @com.google.gson.annotations.SerializedName("FP_16")
    private float tint;

    /**
     * lutIndex gates the temperature check in isNeutral, curveIndex gates the tint check, and both
     * are compared as whole numbers in equals.
     */
    @com.google.gson.annotations.SerializedName("FP_17")
    private int lutIndex;

    @com.google.gson.annotations.SerializedName("FP_18")
    private int curveIndex;

    @com.google.gson.annotations.SerializedName("FP_19")
    private float opacity = 1.0f;

    /**
     * visible is copied by copyFrom and clear but is not checked by isNeutral, isBlank, equals or
     * approxEquals.
     */
    @com.google.gson.annotations.SerializedName("FP_24")
    private boolean visible = false;

    @com.google.gson.annotations.SerializedName("FP_25")
    private String label;

    @com.google.gson.annotations.SerializedName("FP_27")
    private float scale = 1.0f;

    /**
     * Gson writes this field as FP_28 and, when reading, also accepts the key C.
     */
    @com.google.gson.annotations.SerializedName(alternate = "C", value = "FP_28")
    private CurveSet curves = new CurveSet();

    @com.google.gson.annotations.SerializedName("FP_29")
    private HslSettings hsl = new HslSettings();

    @com.google.gson.annotations.SerializedName("FP_30")
    private float grain;

    /**
     * TextUtils.equals treats two null labels as equal, and a null label against a non-null label
     * as different.
     */
    private boolean labelEquals(ImageAdjustment other) {
        return TextUtils.equals(label, other.label);
    }


    public String getLabel() {
        return label;
    }

    public float getHue() {
        return hue;
    }

    public float getVignette() {
        return vignette;
    }

    public float getTemperature() {
        return temperature;
    }

    public int getLutIndex() {
        return lutIndex;
    }

    public float getWhiteBalance() {
        return whiteBalance;
    }

    public float getHighlight() {
        return highlight;
    }

    public float getSharpness() {
        return sharpness;
    }

    public boolean hasLabel() {
        return label != null;
    }

    /**
     * Requires a null label on top of the neutral checks, so a neutral adjustment that carries any
     * label is not blank.
     */
    public boolean isBlank() {
        return isNeutral() && hsl.isIdentity() && label == null;
    }

    public boolean isNeutral() {
        // Each value must be within 0.0005 of its neutral 0 or 1. The exceptions are that
        // temperature is ignored when lutIndex is 0 and tint is ignored when curveIndex is 0:
        // temperature 0.3 with lutIndex 0 passes, but the same temperature with lutIndex 2 fails.
        // mode, visible and label are not checked.
        return Math.abs(brightness) < 0.0005f &&
                Math.abs(saturation) < 0.0005f &&
                Math.abs(sharpness) < 0.0005f &&
                Math.abs(1.0f - scale) < 0.0005f &&
                Math.abs(exposure) < 0.0005f &&
                Math.abs(highlight) < 0.0005f &&
                Math.abs(shadow) < 0.0005f &&
                Math.abs(whiteBalance) < 0.0005f &&
                (Math.abs(temperature) < 0.0005f || lutIndex == 0) &&
                (Math.abs(tint) < 0.0005f || curveIndex == 0) &&
                Math.abs(1.0f - contrast) < 0.0005f &&
                Math.abs(1.0f - gamma) < 0.0005f &&
                Math.abs(1.0f - vignette) < 0.0005f &&
                Math.abs(1.0f - opacity) < 0.0005f &&
                Math.abs(1.0f - hue) < 0.0005f &&
                Math.abs(grain) < 0.0005f &&
                curves.isDefault() &&
                hsl.isIdentity();
    }

    // Same as isNeutral(), but the opacity is not taken into account.
    public boolean isNeutralCore() {
        // Example: an instance that is default except for opacity 0.5 fails isNeutral but passes
        // this check.
        return Math.abs(brightness) < 0.0005f &&
                Math.abs(saturation) < 0.0005f &&
                Math.abs(sharpness) < 0.0005f &&
                Math.abs(1.0f - scale) < 0.0005f &&
                Math.abs(exposure) < 0.0005f &&
                Math.abs(highlight) < 0.0005f &&
                Math.abs(shadow) < 0.0005f &&
                Math.abs(whiteBalance) < 0.0005f &&
                (Math.abs(temperature) < 0.0005f || lutIndex == 0) &&
                (Math.abs(tint) < 0.0005f || curveIndex == 0) &&
                Math.abs(1.0f - contrast) < 0.0005f &&
                Math.abs(1.0f - gamma) < 0.0005f &&
                Math.abs(1.0f - vignette) < 0.0005f &&
                Math.abs(1.0f - hue) < 0.0005f &&
                Math.abs(grain) < 0.0005f &&
                curves.isDefault() &&
                hsl.isIdentity();
    }

    public boolean hasWhiteBalance() {
        // Only a positive value above the tolerance counts, so whiteBalance -0.2 returns false
        // here even though isNeutral also returns false for it.
        return whiteBalance > 0.0005f;
    }

    public void clear() {
        // Copies a freshly constructed instance over this one. Unlike reset, this also sets mode
        // to 0, visible to false and label to null, and loads a new CurveSet's values into curves.
        copyFrom(new ImageAdjustment());
    }

    /**
     * Sets every float and both indices to the constructor defaults and resets hsl in place. mode,
     * visible, label and curves keep their current values.
     */
    public void reset() {
        opacity = 1.0f;
        brightness = 0.0f;
        saturation = 0.0f;
        sharpness = 0.0f;
        scale = 1.0f;
        exposure = 0.0f;
        highlight = 0.0f;
        shadow = 0.0f;
        whiteBalance = 0.0f;
        temperature = 0.0f;
        lutIndex = 0;
        tint = 0.0f;
        curveIndex = 0;
        contrast = 1.0f;
        gamma = 1.0f;
        vignette = 1.0f;
        hue = 1.0f;
        grain = 0.0f;
        hsl.reset();
    }

    public void resetKeepingOpacity() {
        // assign saves the current opacity, with the other values, in a temporary instance before
        // reset overwrites it with 1.0, and the last line puts it back. The temporary also
        // receives copies of curves and hsl that are then discarded.
        ImageAdjustment previous = new ImageAdjustment().assign(this);
        reset();
        opacity = previous.opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    /**
     * Copies every field. curves and hsl are filled through their own copyFrom, so this object
     * keeps its own nested instances, and later edits to other's nested objects do not reach it.
     * The label reference is shared, and Java strings cannot be changed.
     */
    public void copyFrom(ImageAdjustment other) {
        mode = other.mode;
        brightness = other.brightness;
        contrast = other.contrast;
        saturation = other.saturation;
        hue = other.hue;
        sharpness = other.sharpness;
        exposure = other.exposure;
        gamma = other.gamma;
        vignette = other.vignette;
        highlight = other.highlight;
        shadow = other.shadow;
        whiteBalance = other.whiteBalance;
        temperature = other.temperature;
        tint = other.tint;
        lutIndex = other.lutIndex;
        curveIndex = other.curveIndex;
        opacity = other.opacity;
        visible = other.visible;
        label = other.label;
        scale = other.scale;
        grain = other.grain;
        curves.copyFrom(other.curves);
        hsl.copyFrom(other.hsl);
    }

    public void setCurveIndex(int curveIndex) {
        this.curveIndex = curveIndex;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    // Copies the adjustment values only; mode, indices, visibility and label stay untouched.
    public ImageAdjustment assign(ImageAdjustment source) {
        // Returns this so the call can be chained onto a new instance, as resetKeepingOpacity
        // does.
        brightness = source.brightness;
        saturation = source.saturation;
        sharpness = source.sharpness;
        scale = source.scale;
        exposure = source.exposure;
        highlight = source.highlight;
        shadow = source.shadow;
        whiteBalance = source.whiteBalance;
        temperature = source.temperature;
        tint = source.tint;
        contrast = source.contrast;
        gamma = source.gamma;
        vignette = source.vignette;
        opacity = source.opacity;
        hue = source.hue;
        grain = source.grain;
        curves.copyFrom(source.curves);
        hsl.copyFrom(source.hsl);
        return this;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the nested references, so curves and hsl are replaced with their own
        // clones. Otherwise copyFrom or reset on either object would change both.
        ImageAdjustment clone = (ImageAdjustment) super.clone();
        clone.curves = (CurveSet) curves.clone();
        clone.hsl = (HslSettings) hsl.clone();
        return clone;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean approxEquals(Object other) {
        if (!(other instanceof ImageAdjustment)) {
            return false;
        }
        ImageAdjustment phobj = (ImageAdjustment) other;
        // Compares the same fields as equals with the same 0.0005 tolerance and ignores mode and
        // visible. The int indices are subtracted as floats, so any difference fails: lutIndex 2
        // against 3 gives 1, which is not below 0.0005.
        return Math.abs(brightness - phobj.brightness) < 0.0005f &&
                Math.abs(contrast - phobj.contrast) < 0.0005f &&
                Math.abs(saturation - phobj.saturation) < 0.0005f &&
                Math.abs(hue - phobj.hue) < 0.0005f &&
                Math.abs(sharpness - phobj.sharpness) < 0.0005f &&
                Math.abs(scale - phobj.scale) < 0.0005f &&
                Math.abs(exposure - phobj.exposure) < 0.0005f &&
                Math.abs(gamma - phobj.gamma) < 0.0005f &&
                Math.abs(vignette - phobj.vignette) < 0.0005f &&
                Math.abs(highlight - phobj.highlight) < 0.0005f &&
                Math.abs(shadow - phobj.shadow) < 0.0005f &&
                Math.abs(whiteBalance - phobj.whiteBalance) < 0.0005f &&
                Math.abs(temperature - phobj.temperature) < 0.0005f &&
                Math.abs(tint - phobj.tint) < 0.0005f &&
                Math.abs(lutIndex - phobj.lutIndex) < 0.0005f &&
                Math.abs(curveIndex - phobj.curveIndex) < 0.0005f &&
                Math.abs(opacity - phobj.opacity) < 0.0005f &&
                Math.abs(grain - phobj.grain) < 0.0005f &&
                curves.equals(phobj.curves) &&
                hsl.equals(phobj.hsl) &&
                labelEquals(phobj);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ImageAdjustment)) {
            return false;
        }
        ImageAdjustment g = (ImageAdjustment) other;
        // Floats match within 0.0005, so brightness 0.1 equals 0.1004 but not 0.1006. curves is
        // compared through CurveSet.equals, hsl through HslSettings' per-component tolerance, and
        // labels through labelEquals.
        return Math.abs(brightness - g.brightness) < 0.0005f &&
                Math.abs(contrast - g.contrast) < 0.0005f &&
                Math.abs(saturation - g.saturation) < 0.0005f &&
                Math.abs(hue - g.hue) < 0.0005f &&
                Math.abs(sharpness - g.sharpness) < 0.0005f &&
                Math.abs(scale - g.scale) < 0.0005f &&
                Math.abs(exposure - g.exposure) < 0.0005f &&
                Math.abs(gamma - g.gamma) < 0.0005f &&
                Math.abs(vignette - g.vignette) < 0.0005f &&
                Math.abs(highlight - g.highlight) < 0.0005f &&
                Math.abs(shadow - g.shadow) < 0.0005f &&
                Math.abs(whiteBalance - g.whiteBalance) < 0.0005f &&
                Math.abs(temperature - g.temperature) < 0.0005f &&
                Math.abs(tint - g.tint) < 0.0005f &&
                Math.abs(lutIndex - g.lutIndex) < 0.0005f &&
                Math.abs(curveIndex - g.curveIndex) < 0.0005f &&
                Math.abs(opacity - g.opacity) < 0.0005f &&
                Math.abs(grain - g.grain) < 0.0005f &&
                curves.equals(g.curves) &&
                hsl.equals(g.hsl) &&
                labelEquals(g);
    }

    public float getOpacity() {
        return opacity;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setLutIndex(int lutIndex) {
        this.lutIndex = lutIndex;
    }

    public float getContrast() {
        return contrast;
    }

    public void setWhiteBalance(float whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public float getExposure() {
        return exposure;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getGrain() {
        return grain;
    }

    public float getShadow() {
        return shadow;
    }

    public float getScale() {
        return scale;
    }

    public float getGamma() {
        return gamma;
    }

    @Override
    public String toString() {
        // Prints mode through hsl in field order, each value preceded by a StringDecoder.decode
        // result. curves and hsl are rendered by their own toString, and the string ends with a
        // closing brace.
        return StringDecoder.decode("", "") + mode
                + StringDecoder.decode("", "") + brightness
                + StringDecoder.decode("", "") + contrast
                + StringDecoder.decode("", "") + saturation
                + StringDecoder.decode("", "") + hue
                + StringDecoder.decode("", "") + sharpness
                + StringDecoder.decode("", "") + exposure
                + StringDecoder.decode("", "") + gamma
                + StringDecoder.decode("", "") + vignette
                + StringDecoder.decode("", "") + highlight
                + StringDecoder.decode("", "") + shadow
                + StringDecoder.decode("", "") + whiteBalance
                + StringDecoder.decode("", "") + temperature
                + StringDecoder.decode("", "") + tint
                + StringDecoder.decode("", "") + lutIndex
                + StringDecoder.decode("", "") + curveIndex
                + StringDecoder.decode("", "") + opacity
                + StringDecoder.decode("", "") + visible
                + StringDecoder.decode("", "") + label
                + StringDecoder.decode("", "") + scale
                + StringDecoder.decode("", "") + grain
                + StringDecoder.decode("", "") + curves
                + StringDecoder.decode("", "") + hsl
                + "}";
    }

    public float getTint() {
        return tint;
    }

    public int getCurveIndex() {
        return curveIndex;
    }

    /**
     * Returns the live HslSettings, so edits through it change this adjustment directly. reset,
     * copyFrom and assign keep the same instance, so a held reference stays valid.
     */
    public HslSettings getHsl() {
        return this.hsl;
    }

    public float getSaturation() {
        return saturation;
    }

    public int getMode() {
        return mode;
    }
}
