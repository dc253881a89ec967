/*
 * Holds per-hue adjustments for eight color ranges. Each range is a three-float array whose
 * neutral value is {0, 1, 1}. The arrays are allocated once in the constructor; copyFrom and reset
 * overwrite their contents in place, while clone gives the copy fresh arrays. isDefault and equals
 * compare channels within 0.0005, except that the first element of a channel must be exactly 0 to
 * count as default.
 */
package app.crop2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class HslProperty implements Cloneable, Serializable {
  @SerializedName("HSLP_5")
  private float[] aqua;
  @SerializedName("HSLP_6")
  private float[] blue;
  @SerializedName("HSLP_8")
  private float[] magenta;
  @SerializedName("HSLP_7")
  private float[] purple;
  @SerializedName("HSLP_1")
  private float[] red;
  @SerializedName("HSLP_2")
  private float[] orange;
  @SerializedName("HSLP_3")
  private float[] yellow;
  @SerializedName("HSLP_4")
  private float[] green;

  public HslProperty() {
    this.red = createDefaultChannel();
    this.orange = createDefaultChannel();
    this.yellow = createDefaultChannel();
    this.green = createDefaultChannel();
    this.aqua = createDefaultChannel();
    this.blue = createDefaultChannel();
    this.purple = createDefaultChannel();
    this.magenta = createDefaultChannel();
  }

  /**
   * Returns a new array on each call so no two channels share storage and writing one cannot
   * change another.
   */
  private static float[] createDefaultChannel() {
    return new float[]{0.0F, 1.0F, 1.0F};
  }

  /**
   * Shared source for reset; it is only read, and copyArray writes its values into each channel.
   */
  private static final float[] sBackgroundColors = {0, 1, 1};

  /**
   * Copies source.length elements into target, so target must be at least as long or arraycopy
   * throws an IndexOutOfBoundsException.
   */
  private static void copyArray(float[] source, float[] target) {
    System.arraycopy(source, 0, target, 0, source.length);
  }

  /**
   * The first element is compared exactly and the other two within tolerance, so {0, 1.0004, 1} is
   * default but {0.0001, 1, 1} is not.
   */
  private boolean isDefaultChannel(float[] channel, float tolerance)
  {
    if ((channel[0] == 0.0F) && (Math.abs(channel[1] - 1.0F) < tolerance) && (Math.abs(channel[2] - 1.0F) < tolerance))
      return true;
    return false;
  }

  /**
   * Compares only indexes 0 to 2, each within 0.0005.
   */
  private boolean isSameChannel(float[] first, float[] second) {
    if ((Math.abs(first[0] - second[0]) < 0.0005F) && (Math.abs(first[1] - second[1]) < 0.0005F) && (Math.abs(first[2] - second[2]) < 0.0005F))
      return true;
    return false;
  }

  /**
   * Writes into this object's existing arrays, so references obtained earlier from the getters see
   * the new values.
   */
  public void copyFrom(HslProperty other)
  {
    copyArray(other.red, this.red);
    copyArray(other.orange, this.orange);
    copyArray(other.yellow, this.yellow);
    copyArray(other.green, this.green);
    copyArray(other.aqua, this.aqua);
    copyArray(other.blue, this.blue);
    copyArray(other.purple, this.purple);
    copyArray(other.magenta, this.magenta);
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // super.clone would leave the copy sharing every array, so each one is then replaced with its
    // own copy.
    HslProperty copy = (HslProperty)super.clone();
    copy.red = Arrays.copyOf(this.red, this.red.length);
    copy.orange = Arrays.copyOf(this.orange, this.orange.length);
    copy.yellow = Arrays.copyOf(this.yellow, this.yellow.length);
    copy.green = Arrays.copyOf(this.green, this.green.length);
    copy.aqua = Arrays.copyOf(this.aqua, this.aqua.length);
    copy.blue = Arrays.copyOf(this.blue, this.blue.length);
    copy.purple = Arrays.copyOf(this.purple, this.purple.length);
    copy.magenta = Arrays.copyOf(this.magenta, this.magenta.length);
    return copy;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof HslProperty))
      return false;
    HslProperty other = (HslProperty)obj;
    if ((isSameChannel(this.red, other.red)) && (isSameChannel(this.orange, other.orange)) && (isSameChannel(this.yellow, other.yellow)) && (isSameChannel(this.green, other.green)) && (isSameChannel(this.aqua, other.aqua)) && (isSameChannel(this.blue, other.blue)) && (isSameChannel(this.purple, other.purple)) && (isSameChannel(this.magenta, other.magenta)))
      return true;
    return false;
  }

  /**
   * The getters hand out the live arrays, so writing to them changes this object directly.
   */
  public float[] getAqua() {
    return this.aqua;
  }

  public float[] getBlue() {
    return this.blue;
  }

  public float[] getGreen() {
    return this.green;
  }

  public float[] getMagenta() {
    return this.magenta;
  }

  public float[] getOrange() {
    return this.orange;
  }

  public float[] getPurple() {
    return this.purple;
  }

  public float[] getRed() {
    return this.red;
  }

  public float[] getYellow() {
    return this.yellow;
  }

  public boolean isDefault()
  {
    if ((isDefaultChannel(this.red, 0.0005F)) && (isDefaultChannel(this.orange, 0.0005F)) && (isDefaultChannel(this.yellow, 0.0005F)) && (isDefaultChannel(this.green, 0.0005F)) && (isDefaultChannel(this.aqua, 0.0005F)) && (isDefaultChannel(this.blue, 0.0005F)) && (isDefaultChannel(this.purple, 0.0005F)) && (isDefaultChannel(this.magenta, 0.0005F)))
      return true;
    return false;
  }

  /**
   * Copies the shared defaults into the existing arrays instead of allocating new ones, so
   * references handed out earlier stay attached.
   */
  public void reset() {
    float[] defaults = sBackgroundColors;
    copyArray(defaults, this.red);
    copyArray(defaults, this.orange);
    copyArray(defaults, this.yellow);
    copyArray(defaults, this.green);
    copyArray(defaults, this.aqua);
    copyArray(defaults, this.blue);
    copyArray(defaults, this.purple);
    copyArray(defaults, this.magenta);
  }

  public String toString()
  {
    return "mRed=" + Arrays.toString(this.red) + "\nmOrange=" + Arrays.toString(this.orange) + "\nmYellow=" + Arrays.toString(this.yellow) + "\nmGreen=" + Arrays.toString(this.green) + "\nmAqua=" + Arrays.toString(this.aqua) + "\nmBlue=" + Arrays.toString(this.blue) + "\nmPurple=" + Arrays.toString(this.purple) + "\nmMagenta=" + Arrays.toString(this.magenta);
  }
}
