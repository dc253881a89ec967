/*
 * Holds one item's settings: label, zoom, type id, opacity, a pair of offsets, file path and
 * orientation, saved by Gson under CBP_ keys. equals compares every field, allowing a 0.0005
 * tolerance on opacity and checking offsets element by element. clone gives the copy its own
 * offsets array.
 */
package jp.co.cyberagent.android.gpuimage.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class ItemConfig implements Cloneable, Serializable {

    /**
     * Builds a fresh array on each call, so each instance gets its own default offsets instead of
     * a shared array.
     */
    private static int[] defaultOffsets() {
        return new int[]{-1, -1};
    }

    @SerializedName("CBP_1")
    private String label = "";
    @SerializedName("CBP_3")
    private int zoom = 1;
    @SerializedName("CBP_4")
    private int typeId;
    @SerializedName("CBP_5")
    private float opacity = 1.0F;
    @SerializedName("CBP_6")
    private int[] offsets = defaultOffsets();
    @SerializedName("CBP_7")
    private String filePath;
    @SerializedName("CBP_10")
    private int orientation = 0;

    private boolean offsetsEqual(int[] offsets) {
        // A null array on either side counts as unequal, so two configs whose offsets are both
        // null are not equal.
        if (this.offsets == null || offsets == null) {
            return false;
        }
        // Arrays of different lengths differ; e.g. {-1, -1} against {-1} returns false before any
        // element is read.
        if (offsets.length != this.offsets.length) {
            return false;
        }
        for (int i = 0; i < offsets.length; ++i) {
            if (offsets[i] != this.offsets[i]) {
                return false;
            }
        }
        return true;
    }


    @Override
    public ItemConfig clone() throws CloneNotSupportedException {
        ItemConfig item = (ItemConfig) super.clone();
        // Copies the array so the clone's offsets are independent; a null offsets array makes
        // Arrays.copyOf throw NullPointerException.
        item.offsets = Arrays.copyOf(offsets, offsets.length);
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemConfig)) {
            return false;
        }

        ItemConfig itemConfig = (ItemConfig) obj;
        // TextUtils.equals treats two nulls as equal, so a null label or filePath on both sides
        // passes.
        return TextUtils.equals(label, itemConfig.label) && zoom == itemConfig.zoom && typeId == itemConfig.typeId
                && Math.abs(opacity - itemConfig.opacity) < 0.0005F && offsetsEqual(itemConfig.offsets)
                && TextUtils.equals(filePath, itemConfig.filePath) && orientation == itemConfig.orientation;
    }

    public int[] getOffsets() {
        // Returns the live array, so writes through it change this config.
        return offsets;
    }

    public int getZoom() {
        return zoom;
    }

    public String getLabel() {
        return label;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOffsets(int[] offsets) {
        // Stores the caller's array as it is, so later changes to that array show up here; null is
        // accepted.
        this.offsets = offsets;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
