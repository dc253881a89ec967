/*
 * Holds transform settings built around a 16-float matrix. reset restores the defaults,
 * applyPreset sets a fixed combination, and copyFrom or copy produce a duplicate with its own
 * matrix array.
 */
package app.crop2;

import app.util.MatrixUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class TransformProperty {
  @SerializedName("MP_3")
  public float scale;
  @SerializedName("MP_0")
  public int kind;
  @SerializedName("MP_2")
  public float strength;
  @SerializedName("MP_1")
  public int level;
  @SerializedName("MP_5")
  public float[] matrix;
  @SerializedName("MP_4")
  public float offset;
  @SerializedName("MP_7")
  public int index;
  @SerializedName("MP_6")
  public float ratio;

  public TransformProperty()
  {
    this.matrix = new float[16];
    // Sets the defaults: strength 0.5, scale 1, index -1 and a zero-filled matrix.
    reset();
  }

  public TransformProperty copy()
  {
    TransformProperty copy = new TransformProperty();
    copy.copyFrom(this);
    return copy;
  }

  public void copyFrom(TransformProperty other)
  {
    this.kind = other.kind;
    this.level = other.level;
    this.strength = other.strength;
    this.scale = other.scale;
    this.offset = other.offset;
    // A null matrix in other is copied as null; otherwise this object gets its own array of the
    // same length.
    if (other.matrix != null)
    {
      float[] source = other.matrix;
      this.matrix = Arrays.copyOf(source, source.length);
    }
    else {
      this.matrix = null;
    }
    this.ratio = other.ratio;
    this.index = other.index;
  }

  public float[] getMatrix()
  {
    return this.matrix;
  }

  public void reset()
  {
    this.kind = 0;
    this.level = 0;
    this.strength = 0.5F;
    this.scale = 1.0F;
    this.offset = 0.0F;
    // Assigns a new array, so any array returned earlier by getMatrix keeps its old values.
    this.matrix = new float[16];
    this.ratio = 0.0F;
    this.index = -1;
  }

  public void setMatrix(float[] values)
  {
    MatrixUtil.copyMatrix(values, this.matrix);
  }

  public void applyPreset()
  {
    // Changes five fields only; scale, offset and matrix keep their values.
    this.strength = 0.2F;
    this.ratio = 0.13F;
    this.index = -1;
    this.level = 5;
    this.kind = 1;
  }
}
