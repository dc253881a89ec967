/*
 * Describes one effect choice. type is either one of the negative marker constants (missing, none,
 * default) or an index of 0 or more for a real item. The persistent fields go to JSON under
 * "OLP_n" keys and through a Parcel in one fixed order. selected and cachedIndex are runtime-only
 * state: they are not serialized or parcelled, but copy and equals do include them.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class EffectConfig implements Cloneable, Parcelable {
    //特殊标识
    public static final int TYPE_MISSING_ITEM = -3;
    public static final int TYPE_NONE_ITEM = -2;
    public static final int TYPE_DEFAULT_ITEM = -1;

    /**
     * A new instance starts as the "none" marker, which is also what createNone returns.
     */
    @SerializedName("OLP_0")
    public int type = TYPE_NONE_ITEM;
    @SerializedName("OLP_1")
    public int opacity;
    @SerializedName("OLP_2")
    public int index;
    @SerializedName("OLP_3")
    public String path;

    /**
     * Transient, so a value restored from JSON or a Parcel has selected false and cachedIndex 0.
     */
    public transient boolean selected;
    @SerializedName("OLP_4")
    public int offset;
    public transient int cachedIndex;

    public EffectConfig() {

    }

    /**
     * Fields are read in the order writeToParcel writes them. Selected and cachedIndex are
     * not parcelled and come back as false and 0.
     */
    protected EffectConfig(Parcel in) {
        type = in.readInt();
        opacity = in.readInt();
        index = in.readInt();
        path = in.readString();
        offset = in.readInt();
    }

    /**
     * The default marker uses opacity 50 and index -1. path stays null and offset stays 0.
     */
    public static EffectConfig createDefault() {
        EffectConfig config = new EffectConfig();
        config.type = TYPE_DEFAULT_ITEM;
        config.opacity = 50;
        config.index = -1;
        return config;
    }

    public static EffectConfig createNone() {
        EffectConfig config = new EffectConfig();
        config.type = TYPE_NONE_ITEM;
        return config;
    }

    /**
     * Copies every field, including selected and cachedIndex, which a Parcel round trip would
     * lose.
     */
    public EffectConfig copy() {
        EffectConfig config = new EffectConfig();
        config.type = this.type;
        config.opacity = this.opacity;
        config.index = this.index;
        config.path = this.path;
        config.selected = this.selected;
        config.offset = this.offset;
        config.cachedIndex = this.cachedIndex;
        return config;
    }

    /**
     * Plain string concatenation: path "a/b" with offset 2 gives "a/b2", and a null path with
     * offset 3 gives "null3".
     */
    public String getKey() {
        return path + offset;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Also compares the transient selected and cachedIndex, so two configs differing only in
     * selection are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        EffectConfig config = (EffectConfig) o;
        return type == config.type &&
            opacity == config.opacity &&
            index == config.index &&
            cachedIndex == config.cachedIndex &&
            offset == config.offset &&
            selected == config.selected &&
            Objects.equals(path, config.path);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields compared in equals, so equal objects still get equal hashes.
        return Objects.hash(type, opacity, index, path);
    }

    /**
     * Any type outside the three markers counts, including other negative values such as -4.
     * isIndexed accepts only 0 and above.
     */
    public boolean hasSource() {
        return type != TYPE_MISSING_ITEM && type != TYPE_DEFAULT_ITEM && type != TYPE_NONE_ITEM;
    }

    public boolean isMissing() {
        return type == TYPE_MISSING_ITEM;
    }

    public boolean isIndexed() {
        return type >= 0;
    }

    public boolean isNone() {
        return type == TYPE_NONE_ITEM;
    }

    /**
     * The write order must match the Parcel constructor's read order. Changing one without the
     * other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(opacity);
        dest.writeInt(index);
        dest.writeString(path);
        dest.writeInt(offset);
    }

    public static final Parcelable.Creator<EffectConfig> CREATOR = new Parcelable.Creator<EffectConfig>() {
        @Override
        public EffectConfig createFromParcel(Parcel in) {
            return new EffectConfig(in);
        }

        @Override
        public EffectConfig[] newArray(int size) {
            return new EffectConfig[size];
        }
    };

    /**
     * Changes only type, opacity and index to the default values; path, offset and selected are
     * kept.
     */
    public void reset() {
        this.type = EffectConfig.TYPE_DEFAULT_ITEM;
        this.opacity = 50;
        this.index = -1;
    }
}
