/*
 * Holds a small Gson- and Parcel-serializable state record whose integer mode encodes its kind: -2
 * means none, -1 the default produced by createDefault and reset, -3 disabled, and zero or above
 * an index. The mode predicates read that encoding, copy duplicates every field, and the Parcel
 * constructor and writeToParcel move mode, value, offset and label in the same order. Gson skips
 * the fields marked transient.
 */
package app.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import strings.StringDecoder;
import com.google.gson.annotations.SerializedName;

public class ItemState implements Cloneable, Parcelable {
  private static final String TAG = StringDecoder.decode("", "");

  public static final Parcelable.Creator<ItemState> CREATOR = new Parcelable.Creator<ItemState>() {
    @Override
    public ItemState createFromParcel(Parcel in) {
      return new ItemState(in);
    }

    @Override
    public ItemState[] newArray(int size) {
      return new ItemState[size];
    }
  };
  @SerializedName("OLP_0")
  public int mode = -2;
  @SerializedName("OLP_1")
  public int value;
  @SerializedName("OLP_2")
  public int offset;
  @SerializedName("OLP_3")
  public String label;
  @SerializedName("OLP_4")
  public int level;
  public transient boolean flagged;
  public transient int scratch;

  /**
   * 默认状态建造者方法
   */
  public static ItemState createDefault() {
    ItemState state = new ItemState();
    state.mode = -1;
    state.value = 50;
    state.offset = -1;
    return state;
  }

  /**
   * 无状态建造者方法
   */
  public static ItemState createNone() {
    ItemState state = new ItemState();
    state.mode = -2;
    return state;
  }

  // 默认构造函数
  public ItemState() {

  }

  /**
   * 基于Parcel的构造函数
   */
  protected ItemState(Parcel in) {
    mode = in.readInt();
    value = in.readInt();
    offset = in.readInt();
    label = in.readString();
  }

  /**
   * 拷贝方法
   */
  public ItemState copy() {
    ItemState clone = new ItemState();
    clone.mode = mode;
    clone.value = value;
    clone.offset = offset;
    clone.label = label;
    clone.flagged = flagged;
    clone.level = level;
    clone.scratch = scratch;
    return clone;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * 获取显示标签
   */
  public String getDisplayLabel() {
    // A null label concatenates as the text "null", so a null label with level 3 gives "null3",
    // while label "A" with level 2 gives "A2".
    return label + level;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    ItemState other = (ItemState) obj;
    return mode == other.mode &&
        value == other.value &&
        offset == other.offset &&
        scratch == other.scratch &&
        level == other.level &&
        flagged == other.flagged &&
        Objects.equals(label, other.label);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mode, value, offset, label);
  }

  /**
   * 状态就绪判断
   */
  public boolean isSet() {
    // True for every mode outside -3 to -1, for example 0 or 7, and also for values below -3 such
    // as -4.
    return mode != -3 && mode != -1 && mode != -2;
  }

  /**
   * 禁用状态判断
   */
  public boolean isDisabled() {
    return mode == -3;
  }

  /**
   * 索引状态判断
   */
  public boolean isIndexed() {
    return mode >= 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mode);
    dest.writeInt(value);
    dest.writeInt(offset);
    dest.writeString(label);
  }

  /**
   * 无状态判断方法
   */
  public boolean isNone() {
    return mode == -2;
  }

  /**
   * 重置实体状态
   */
  public void reset() {
    mode = -1;
    value = 50;
    offset = -1;
  }
}
