/*
 * Holds a set of public parameters plus a 16-float matrix, which Gson stores under the MP_ keys.
 * The constructor and reset put every field in its default state, and copy and copyFrom give the
 * target its own matrix array. applyPreset overwrites five of the scalar fields with fixed values.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import app.util.MatrixUtils;

import java.util.Arrays;

public class MatrixParams {
    @com.google.gson.annotations.SerializedName("MP_0")
    public int mode;

    @com.google.gson.annotations.SerializedName("MP_1")
    public int style;

    @com.google.gson.annotations.SerializedName("MP_2")
    public float strength;

    @com.google.gson.annotations.SerializedName("MP_3")
    public float scale;

    @com.google.gson.annotations.SerializedName("MP_4")
    public float offset;

    @com.google.gson.annotations.SerializedName("MP_5")
    public float[] matrix;

    @com.google.gson.annotations.SerializedName("MP_6")
    public float radius;

    @com.google.gson.annotations.SerializedName("MP_7")
    public int index;

    public MatrixParams() {
        this.matrix = new float[16];
        reset();
    }

    public MatrixParams copy() {
        MatrixParams copy = new MatrixParams();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(MatrixParams other) {
        this.mode = other.mode;
        this.style = other.style;
        this.strength = other.strength;
        this.scale = other.scale;
        this.offset = other.offset;
        // The matrix is duplicated rather than shared, so later writes to either object's array do
        // not affect the other. A null source matrix leaves this one null.
        this.matrix = other.matrix != null ? Arrays.copyOf(other.matrix, other.matrix.length) : null;
        this.radius = other.radius;
        this.index = other.index;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    public void reset() {
        this.mode = 0;
        this.style = 0;
        this.strength = 0.5f;
        this.scale = 1.0f;
        this.offset = 0.0f;
        // Allocates a new zeroed array instead of clearing the old one. An array obtained earlier
        // from getMatrix no longer belongs to this object after reset.
        this.matrix = new float[16];
        this.radius = 0.0f;
        this.index = -1;
    }

    public void loadMatrix(float[] values) {
        // Passes the caller's values together with this object's own current matrix array, not a
        // new one, to MatrixUtils.copyMatrix.
        MatrixUtils.copyMatrix(values, this.matrix);
    }

    /**
     * scale, offset and matrix are left as they are, so the result still depends on what was set
     * before.
     */
    public void applyPreset() {
        this.strength = 0.2f;
        this.radius = 0.13f;
        this.index = -1;
        this.style = 5;
        this.mode = 1;
    }
}
