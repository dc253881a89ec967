/*
 * Holds per-hue adjustment values for eight colour ranges, red through magenta, each as a
 * three-float array whose neutral state is {0, 1, 1}. Every channel starts as its own copy of the
 * defaults, and reset and copyFrom overwrite those arrays in place. clone gives the copy fresh
 * arrays, so the original and the copy do not share channel storage. isIdentity and equals compare
 * channels with a 0.0005 tolerance, and Gson reads and writes the channels under the HSLP_1 to
 * HSLP_8 keys.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import strings.StringDecoder;

import java.io.Serializable;
import java.util.Arrays;

public class HslSettings implements Cloneable, Serializable {
    /**
     * Shared template for a neutral channel that the shown code only reads from. Writing to it
     * would change what reset and createDefault produce.
     */
    private static final float[] defaultValues = {0.0f, 1.0f, 1.0f};

    /**
     * Gson maps each channel to the key in its SerializedName, so renaming a field does not change
     * the stored format, but changing a key does.
     */
    @com.google.gson.annotations.SerializedName("HSLP_1")
    private float[] red = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_2")
    private float[] orange = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_3")
    private float[] yellow = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_4")
    private float[] green = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_5")
    private float[] cyan = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_6")
    private float[] blue = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_7")
    private float[] purple = createDefault();

    @com.google.gson.annotations.SerializedName("HSLP_8")
    private float[] magenta = createDefault();

    /**
     * Copies source.length values, so the target must be at least as long as the source or
     * System.arraycopy throws IndexOutOfBoundsException. The target array keeps its identity, so
     * anyone holding it sees the new values.
     */
    private static void copyArray(float[] source, float[] target) {
        System.arraycopy(source, 0, target, 0, source.length);
    }

    /**
     * The first value must be exactly 0.0f, while the other two only need to be within tol of 1.
     * With tol 0.0005, {0, 1.0004, 0.9997} counts as identity but {0.0001, 1, 1} does not.
     */
    private boolean isIdentityChannel(float[] values, float tol) {
        return values[0] == 0.0f && Math.abs(values[1] - 1.0f) < tol && Math.abs(values[2] - 1.0f) < tol;
    }

    /**
     * Matches each component within 0.0005, so {0, 1, 1} and {0.0003, 1, 1} are equal. The
     * tolerance makes this non-transitive: 0 matches 0.0003 and 0.0003 matches 0.0006, but 0 does
     * not match 0.0006.
     */
    private boolean channelEquals(float[] lhs, float[] rhs) {
        return Math.abs(lhs[0] - rhs[0]) < 0.0005f &&
                Math.abs(lhs[1] - rhs[1]) < 0.0005f &&
                Math.abs(lhs[2] - rhs[2]) < 0.0005f;
    }

    /**
     * Builds a fresh array for each field so that no two channels alias each other or
     * defaultValues. Because reset and copyFrom write into channel arrays in place, a shared array
     * would make one channel's edit appear in all of them.
     */
    private static float[] createDefault() {
        float[] result = new float[3];
        result[0] = defaultValues[0];
        result[1] = defaultValues[1];
        result[2] = defaultValues[2];
        return result;
    }

    /**
     * Overwrites this object's arrays element by element instead of taking other's references.
     * Arrays previously returned by the getters therefore stay live, and the two objects stay
     * independent.
     */
    public void copyFrom(HslSettings other) {
        copyArray(other.red, red);
        copyArray(other.orange, orange);
        copyArray(other.yellow, yellow);
        copyArray(other.green, green);
        copyArray(other.cyan, cyan);
        copyArray(other.blue, blue);
        copyArray(other.purple, purple);
        copyArray(other.magenta, magenta);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references only, so each channel array is duplicated below.
        // Without that, the clone and the original would share arrays, and an in-place copyFrom or
        // reset on one would change the other.
        HslSettings copy = (HslSettings) super.clone();
        copy.red = Arrays.copyOf(red, red.length);
        copy.orange = Arrays.copyOf(orange, orange.length);
        copy.yellow = Arrays.copyOf(yellow, yellow.length);
        copy.green = Arrays.copyOf(green, green.length);
        copy.cyan = Arrays.copyOf(cyan, cyan.length);
        copy.blue = Arrays.copyOf(blue, blue.length);
        copy.purple = Arrays.copyOf(purple, purple.length);
        copy.magenta = Arrays.copyOf(magenta, magenta.length);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without dereferencing.
        if (!(other instanceof HslSettings)) {
            return false;
        }
        HslSettings p = (HslSettings) other;
        return channelEquals(red, p.red) &&
                channelEquals(orange, p.orange) &&
                channelEquals(yellow, p.yellow) &&
                channelEquals(green, p.green) &&
                channelEquals(cyan, p.cyan) &&
                channelEquals(blue, p.blue) &&
                channelEquals(purple, p.purple) &&
                channelEquals(magenta, p.magenta);
    }

    /**
     * Each getter returns the stored array itself, not a copy, so writing into it changes these
     * settings directly.
     */
    public float[] getCyan() {
        return this.cyan;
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

    @Override
    public String toString() {
        // Lists the channels one per line in the order red, orange, yellow, green, cyan, blue,
        // purple, magenta. Each array is formatted by Arrays.toString and preceded by a
        // StringDecoder.decode result.
        return StringDecoder.decode("", "") + Arrays.toString(this.red) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.orange) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.yellow) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.green) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.cyan) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.blue) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.purple) +
                "\n" +
                StringDecoder.decode("", "") + Arrays.toString(this.magenta);
    }

    public float[] getYellow() {
        return this.yellow;
    }

    /**
     * True only when every one of the eight channels passes isIdentityChannel with the 0.0005
     * tolerance. A single channel with a non-zero first value makes it false.
     */
    public boolean isIdentity() {
        return isIdentityChannel(this.red, 0.0005f) &&
                isIdentityChannel(this.orange, 0.0005f) &&
                isIdentityChannel(this.yellow, 0.0005f) &&
                isIdentityChannel(this.green, 0.0005f) &&
                isIdentityChannel(this.cyan, 0.0005f) &&
                isIdentityChannel(this.blue, 0.0005f) &&
                isIdentityChannel(this.purple, 0.0005f) &&
                isIdentityChannel(this.magenta, 0.0005f);
    }

    /**
     * Restores all eight channels to {0, 1, 1} in place, so afterwards isIdentity returns true and
     * arrays held from the getters see the reset.
     */
    public void reset() {
        HslSettings.copyArray(defaultValues, this.red);
        HslSettings.copyArray(defaultValues, this.orange);
        HslSettings.copyArray(defaultValues, this.yellow);
        HslSettings.copyArray(defaultValues, this.green);
        HslSettings.copyArray(defaultValues, this.cyan);
        HslSettings.copyArray(defaultValues, this.blue);
        HslSettings.copyArray(defaultValues, this.purple);
        HslSettings.copyArray(defaultValues, this.magenta);
    }
}
