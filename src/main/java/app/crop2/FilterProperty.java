/*
 * Holds one set of image adjustment values, along with a lookup string, a filter id and nested
 * curves and HSL settings, and provides neutrality checks, tolerant comparison, copying and
 * resetting. Most float adjustments are neutral at 0, while contrast, saturation, highlight,
 * shadow, alpha and green are neutral at 1. The checks in this class treat float differences under
 * 0.0005 as none. copyFrom and copyAdjustments write the nested curves and HSL values into this
 * object's own instances rather than taking the other object's, and clone gives the copy its own
 * instances. Gson keys come from the SerializedName tags, so renaming a Java field does not change
 * stored data.
 */
package app.crop2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FilterProperty implements Cloneable, Serializable {
  /**
   * filterId is copied by copyFrom and reset but ignored by isNeutral, equals and matches, so two
   * properties with different ids and the same values compare equal.
   */
  @SerializedName("FP_1")
  private int filterId = 0;
  @SerializedName("FP_3")
  private float brightness;
  @SerializedName("FP_4")
  private float contrast = 1.0F;
  @SerializedName("FP_5")
  private float hue;
  @SerializedName("FP_6")
  private float saturation = 1.0F;
  @SerializedName("FP_8")
  private float warmth;
  @SerializedName("FP_9")
  private float fade = 0.0F;
  @SerializedName("FP_10")
  private float highlight = 1.0F;
  @SerializedName("FP_11")
  private float shadow = 1.0F;
  @SerializedName("FP_12")
  private float vignette;
  @SerializedName("FP_13")
  private float grain;
  @SerializedName("FP_14")
  private float sharpen;
  @SerializedName("FP_15")
  private float shadowTint;
  @SerializedName("FP_16")
  private float highlightTint;
  /**
   * A tint amount only counts against neutrality when its color here is non-zero.
   */
  @SerializedName("FP_17")
  private int shadowTintColor;
  @SerializedName("FP_18")
  private int highlightTintColor;
  @SerializedName("FP_19")
  private float alpha = 1.0F;
  /**
   * timeEnabled is carried only by copyFrom and reset; no comparison or neutrality check reads it.
   */
  @SerializedName("FP_24")
  private boolean timeEnabled = false;
  /**
   * A null lookup means none: hasLookup and isNoFilter test for null, and isSameLookup treats two
   * nulls as equal.
   */
  @SerializedName("FP_25")
  private String lookup;
  @SerializedName("FP_27")
  private float green = 1.0F;
  /**
   * Gson also reads this field from the key C, while writing always uses FP_28.
   */
  @SerializedName(alternate={"C"}, value="FP_28")
  private CurvesToolValue curvesToolValue = new CurvesToolValue();
  @SerializedName("FP_29")
  private HslProperty hslProperty = new HslProperty();
  @SerializedName("FP_30")
  private float fileGrain;

  private boolean isSameLookup(FilterProperty other)
  {
    // TextUtils.equals is null-safe: two nulls match, and null against a non-null string does not.
    return TextUtils.equals(this.lookup, other.lookup);
  }

  public float getSharpen()
  {
    return this.sharpen;
  }

  public float getVignette()
  {
    return this.vignette;
  }

  public float getWarmth()
  {
    return this.warmth;
  }

  public boolean hasLookup()
  {
    return this.lookup != null;
  }

  /**
   * Requires everything isNeutral checks plus no lookup; filterId and timeEnabled still play no
   * part.
   */
  public boolean isNoFilter()
  {
    if ((isNeutral()) && (this.hslProperty.isDefault()) && (this.lookup == null))
      return true;
    return false;
  }

  /**
   * Each float must sit within 0.0005 of its neutral value, so brightness 0.0004 passes but 0.0006
   * fails. A tint passes when either its amount is near 0 or its color is 0, so shadowTint 0.8
   * with shadowTintColor 0 is still neutral. Lookup, filterId and timeEnabled are not checked.
   */
  public boolean isNeutral()
  {
    if ((Math.abs(this.brightness) < 0.0005F) && (Math.abs(this.hue) < 0.0005F) && (Math.abs(this.warmth) < 0.0005F) && (Math.abs(1.0F - this.green) < 0.0005F) && (Math.abs(this.fade) < 0.0005F) && (Math.abs(this.vignette) < 0.0005F) && (Math.abs(this.grain) < 0.0005F) && (Math.abs(this.sharpen) < 0.0005F) && ((Math.abs(this.shadowTint) < 0.0005F) || (this.shadowTintColor == 0)) && ((Math.abs(this.highlightTint) < 0.0005F) || (this.highlightTintColor == 0)) && (Math.abs(1.0F - this.contrast) < 0.0005F) && (Math.abs(1.0F - this.highlight) < 0.0005F) && (Math.abs(1.0F - this.shadow) < 0.0005F) && (Math.abs(1.0F - this.alpha) < 0.0005F) && (Math.abs(1.0F - this.saturation) < 0.0005F) && (Math.abs(this.fileGrain) < 0.0005F) && (this.curvesToolValue.isDefault()) && (this.hslProperty.isDefault()))
      return true;
    return false;
  }

  /**
   * Same test as isNeutral without the alpha term, so a property whose only change is alpha 0.5
   * fails isNeutral but passes here.
   */
  public boolean isNeutralWithoutAlpha()
  {
    if ((Math.abs(this.brightness) < 0.0005F) && (Math.abs(this.hue) < 0.0005F) && (Math.abs(this.warmth) < 0.0005F) && (Math.abs(1.0F - this.green) < 0.0005F) && (Math.abs(this.fade) < 0.0005F) && (Math.abs(this.vignette) < 0.0005F) && (Math.abs(this.grain) < 0.0005F) && (Math.abs(this.sharpen) < 0.0005F) && ((Math.abs(this.shadowTint) < 0.0005F) || (this.shadowTintColor == 0)) && ((Math.abs(this.highlightTint) < 0.0005F) || (this.highlightTintColor == 0)) && (Math.abs(1.0F - this.contrast) < 0.0005F) && (Math.abs(1.0F - this.highlight) < 0.0005F) && (Math.abs(1.0F - this.shadow) < 0.0005F) && (Math.abs(1.0F - this.saturation) < 0.0005F) && (Math.abs(this.fileGrain) < 0.0005F) && (this.curvesToolValue.isDefault()) && (this.hslProperty.isDefault()))
      return true;
    return false;
  }

  /**
   * Strictly above the tolerance, so 0.0005 itself and any negative sharpen give false.
   */
  public boolean isSharpened()
  {
    return this.sharpen > 0.0005F;
  }

  /**
   * Copies from a fresh instance, so unlike resetValues this also returns filterId, lookup,
   * timeEnabled and the curves to a new instance's initial values.
   */
  public void reset()
  {
    copyFrom(new FilterProperty());
  }

  /**
   * Restores the scalar adjustments, tint colors and HSL to neutral but leaves filterId, lookup,
   * timeEnabled and curvesToolValue untouched.
   */
  public void resetValues()
  {
    this.alpha = 1.0F;
    this.brightness = 0.0F;
    this.hue = 0.0F;
    this.warmth = 0.0F;
    this.green = 1.0F;
    this.fade = 0.0F;
    this.vignette = 0.0F;
    this.grain = 0.0F;
    this.sharpen = 0.0F;
    this.shadowTint = 0.0F;
    this.shadowTintColor = 0;
    this.highlightTint = 0.0F;
    this.highlightTintColor = 0;
    this.contrast = 1.0F;
    this.highlight = 1.0F;
    this.shadow = 1.0F;
    this.saturation = 1.0F;
    this.fileGrain = 0.0F;
    this.hslProperty.reset();
  }

  /**
   * Net effect is resetValues with alpha keeping its current value.
   */
  public void resetKeepAlpha()
  {
    // The scratch copy has to be taken before resetValues sets alpha to 1; only its alpha is read
    // back afterwards.
    FilterProperty saved = new FilterProperty().copyAdjustments(this);
    resetValues();
    this.alpha = saved.alpha;
  }

  /**
   * Like the other setters, stores the value as given with no range check.
   */
  public void setAlpha(float alpha)
  {
    this.alpha = alpha;
  }

  public void setBrightness(float brightness)
  {
    this.brightness = brightness;
  }

  public void setContrast(float contrast)
  {
    this.contrast = contrast;
  }

  public void setFade(float fade)
  {
    this.fade = fade;
  }

  public void setFileGrain(float fileGrain)
  {
    this.fileGrain = fileGrain;
  }

  public void setGrain(float grain)
  {
    this.grain = grain;
  }

  public void setGreen(float green)
  {
    this.green = green;
  }

  public void setHighlight(float highlight)
  {
    this.highlight = highlight;
  }

  public void setHighlightTint(float highlightTint)
  {
    this.highlightTint = highlightTint;
  }

  public void setHighlightTintColor(int highlightTintColor)
  {
    this.highlightTintColor = highlightTintColor;
  }

  public void setHue(float hue)
  {
    this.hue = hue;
  }

  /**
   * Copies every field. The curves and HSL values go into this object's existing instances, and
   * HSL arrays are copied element by element, so later edits to other's HSL do not show up here.
   */
  public void copyFrom(FilterProperty other)
  {
    this.filterId = other.filterId;
    this.brightness = other.brightness;
    this.contrast = other.contrast;
    this.hue = other.hue;
    this.saturation = other.saturation;
    this.warmth = other.warmth;
    this.fade = other.fade;
    this.highlight = other.highlight;
    this.shadow = other.shadow;
    this.vignette = other.vignette;
    this.grain = other.grain;
    this.sharpen = other.sharpen;
    this.shadowTint = other.shadowTint;
    this.highlightTint = other.highlightTint;
    this.shadowTintColor = other.shadowTintColor;
    this.highlightTintColor = other.highlightTintColor;
    this.alpha = other.alpha;
    this.timeEnabled = other.timeEnabled;
    this.lookup = other.lookup;
    this.green = other.green;
    this.fileGrain = other.fileGrain;
    this.curvesToolValue.copyFrom(other.curvesToolValue);
    this.hslProperty.copyFrom(other.hslProperty);
  }

  public void setFilterId(int filterId)
  {
    this.filterId = filterId;
  }

  /**
   * Copies adjustment values only: filterId, lookup, timeEnabled and both tint colors are left as
   * they were. Returns this so the call can be chained after a constructor, as resetKeepAlpha
   * does.
   */
  public FilterProperty copyAdjustments(FilterProperty other)
  {
    this.brightness = other.brightness;
    this.hue = other.hue;
    this.warmth = other.warmth;
    this.green = other.green;
    this.fade = other.fade;
    this.vignette = other.vignette;
    this.grain = other.grain;
    this.sharpen = other.sharpen;
    this.shadowTint = other.shadowTint;
    this.highlightTint = other.highlightTint;
    this.contrast = other.contrast;
    this.highlight = other.highlight;
    this.shadow = other.shadow;
    this.alpha = other.alpha;
    this.saturation = other.saturation;
    this.fileGrain = other.fileGrain;
    this.curvesToolValue.copyFrom(other.curvesToolValue);
    this.hslProperty.copyFrom(other.hslProperty);
    return this;
  }

  public void setLookup(String lookup)
  {
    this.lookup = lookup;
  }

  public void setSaturation(float saturation)
  {
    this.saturation = saturation;
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // super.clone copies all primitives and the lookup reference; the two nested objects are then
    // replaced with their own clones so the copy does not share them with this object.
    FilterProperty copy = (FilterProperty)super.clone();
    copy.curvesToolValue = ((CurvesToolValue)this.curvesToolValue.clone());
    copy.hslProperty = ((HslProperty)this.hslProperty.clone());
    return copy;
  }

  /**
   * Same comparison as equals: each adjustment within 0.0005, the int tint colors effectively
   * exactly, the nested objects by equals and lookup through isSameLookup. filterId and
   * timeEnabled are ignored.
   */
  public boolean matches(Object obj)
  {
    if (!(obj instanceof FilterProperty))
      return false;
    if ((Math.abs(this.brightness - ((FilterProperty)obj).brightness) < 0.0005F) && (Math.abs(this.contrast - ((FilterProperty)obj).contrast) < 0.0005F) && (Math.abs(this.hue - ((FilterProperty)obj).hue) < 0.0005F) && (Math.abs(this.saturation - ((FilterProperty)obj).saturation) < 0.0005F) && (Math.abs(this.warmth - ((FilterProperty)obj).warmth) < 0.0005F) && (Math.abs(this.green - ((FilterProperty)obj).green) < 0.0005F) && (Math.abs(this.fade - ((FilterProperty)obj).fade) < 0.0005F) && (Math.abs(this.highlight - ((FilterProperty)obj).highlight) < 0.0005F) && (Math.abs(this.shadow - ((FilterProperty)obj).shadow) < 0.0005F) && (Math.abs(this.vignette - ((FilterProperty)obj).vignette) < 0.0005F) && (Math.abs(this.grain - ((FilterProperty)obj).grain) < 0.0005F) && (Math.abs(this.sharpen - ((FilterProperty)obj).sharpen) < 0.0005F) && (Math.abs(this.shadowTint - ((FilterProperty)obj).shadowTint) < 0.0005F) && (Math.abs(this.highlightTint - ((FilterProperty)obj).highlightTint) < 0.0005F) && (Math.abs(this.shadowTintColor - ((FilterProperty)obj).shadowTintColor) < 0.0005F) && (Math.abs(this.highlightTintColor - ((FilterProperty)obj).highlightTintColor) < 0.0005F) && (Math.abs(this.alpha - ((FilterProperty)obj).alpha) < 0.0005F) && (Math.abs(this.fileGrain - ((FilterProperty)obj).fileGrain) < 0.0005F) && (this.curvesToolValue.equals(((FilterProperty)obj).curvesToolValue)) && (this.hslProperty.equals(((FilterProperty)obj).hslProperty)) && (isSameLookup((FilterProperty)obj)))
      return true;
    return false;
  }

  public void setShadow(float shadow)
  {
    this.shadow = shadow;
  }

  public void setShadowTintColor(int shadowTintColor)
  {
    this.shadowTintColor = shadowTintColor;
  }

  /**
   * Uses the same fields and tolerance as matches, so contrast 1.0 and 1.0004 are equal while 1.0
   * and 1.001 are not.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof FilterProperty))
      return false;
    if ((Math.abs(this.brightness - ((FilterProperty)obj).brightness) < 0.0005F) && (Math.abs(this.contrast - ((FilterProperty)obj).contrast) < 0.0005F) && (Math.abs(this.hue - ((FilterProperty)obj).hue) < 0.0005F) && (Math.abs(this.saturation - ((FilterProperty)obj).saturation) < 0.0005F) && (Math.abs(this.warmth - ((FilterProperty)obj).warmth) < 0.0005F) && (Math.abs(this.green - ((FilterProperty)obj).green) < 0.0005F) && (Math.abs(this.fade - ((FilterProperty)obj).fade) < 0.0005F) && (Math.abs(this.highlight - ((FilterProperty)obj).highlight) < 0.0005F) && (Math.abs(this.shadow - ((FilterProperty)obj).shadow) < 0.0005F) && (Math.abs(this.vignette - ((FilterProperty)obj).vignette) < 0.0005F) && (Math.abs(this.grain - ((FilterProperty)obj).grain) < 0.0005F) && (Math.abs(this.sharpen - ((FilterProperty)obj).sharpen) < 0.0005F) && (Math.abs(this.shadowTint - ((FilterProperty)obj).shadowTint) < 0.0005F) && (Math.abs(this.highlightTint - ((FilterProperty)obj).highlightTint) < 0.0005F) && (Math.abs(this.shadowTintColor - ((FilterProperty)obj).shadowTintColor) < 0.0005F) && (Math.abs(this.highlightTintColor - ((FilterProperty)obj).highlightTintColor) < 0.0005F) && (Math.abs(this.alpha - ((FilterProperty)obj).alpha) < 0.0005F) && (Math.abs(this.fileGrain - ((FilterProperty)obj).fileGrain) < 0.0005F) && (this.curvesToolValue.equals(((FilterProperty)obj).curvesToolValue)) && (this.hslProperty.equals(((FilterProperty)obj).hslProperty)) && (isSameLookup((FilterProperty)obj)))
      return true;
    return false;
  }

  public void setSharpen(float sharpen)
  {
    this.sharpen = sharpen;
  }

  public float getAlpha()
  {
    return this.alpha;
  }

  public void setVignette(float vignette)
  {
    this.vignette = vignette;
  }

  public float getBrightness()
  {
    return this.brightness;
  }

  public float getContrast()
  {
    return this.contrast;
  }

  public void setWarmth(float warmth)
  {
    this.warmth = warmth;
  }

  public float getFade()
  {
    return this.fade;
  }

  public void setShadowTint(float shadowTint)
  {
    this.shadowTint = shadowTint;
  }

  public float getFileGrain()
  {
    return this.fileGrain;
  }

  public float getGrain()
  {
    return this.grain;
  }

  public float getGreen()
  {
    return this.green;
  }

  public float getHighlight()
  {
    return this.highlight;
  }

  public float getHighlightTint()
  {
    return this.highlightTint;
  }

  public int getHighlightTintColor()
  {
    return this.highlightTintColor;
  }

  /**
   * Returns the live instance, so changes made through it alter this property's equality and
   * neutrality results.
   */
  public HslProperty getHslProperty()
  {
    return this.hslProperty;
  }

  public float getHue()
  {
    return this.hue;
  }

  public int getFilterId()
  {
    return this.filterId;
  }

  /**
   * Labels use m-prefixed names and call filterId mId. The nested objects contribute their own
   * toString, and HslProperty's output spans several lines.
   */
  public String toString()
  {
    return "FilterProperty{mId=" + this.filterId + ", mBrightness=" + this.brightness + ", mContrast=" + this.contrast + ", mHue=" + this.hue + ", mSaturation=" + this.saturation + ", mWarmth=" + this.warmth + ", mFade=" + this.fade + ", mHighlight=" + this.highlight + ", mShadow=" + this.shadow + ", mVignette=" + this.vignette + ", mGrain=" + this.grain + ", mSharpen=" + this.sharpen + ", mShadowTint=" + this.shadowTint + ", mHighlightTint=" + this.highlightTint + ", mShadowTintColor=" + this.shadowTintColor + ", mHighlightTintColor=" + this.highlightTintColor + ", mAlpha=" + this.alpha + ", mIsTimeEnabled=" + this.timeEnabled + ", mLookup=" + this.lookup + ", mGreen=" + this.green + ", mFileGrain=" + this.fileGrain + ", mCurvesToolValue=" + this.curvesToolValue + ", mHslProperty=" + this.hslProperty + "}";
  }

  public String getLookup()
  {
    return this.lookup;
  }

  public float getSaturation()
  {
    return this.saturation;
  }

  public float getShadow()
  {
    return this.shadow;
  }

  public float getShadowTint()
  {
    return this.shadowTint;
  }

  public int getShadowTintColor()
  {
    return this.shadowTintColor;
  }
}
