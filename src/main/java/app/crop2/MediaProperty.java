/*
 * Stores per-media settings: a name, speed, mode, scale, a size pair, a path and an order,
 * serialized by Gson under CBP keys. clone copies the size array, so the copy's size can be
 * changed independently. equals compares every field: scale within 0.0005, and size element by
 * element.
 */
package app.crop2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

public class MediaProperty implements Cloneable, Serializable {
    @com.google.gson.annotations.SerializedName("CBP_1")
    private String name = "";
    @com.google.gson.annotations.SerializedName("CBP_3")
    private int speed = 1;
    @com.google.gson.annotations.SerializedName("CBP_4")
    private int mode;
    @com.google.gson.annotations.SerializedName("CBP_5")
    private float scale = 1.0f;
    /**
     * Defaults to {-1, -1} through defaultSize, which creates a new array for each instance.
     */
    @com.google.gson.annotations.SerializedName("CBP_6")
    private int[] size = defaultSize();
    @com.google.gson.annotations.SerializedName("CBP_7")
    private String path;
    @com.google.gson.annotations.SerializedName("CBP_10")
    private int order = 0;

    private static int[] defaultSize() {
        return new int[]{-1, -1};
    }

    /**
     * False if either array is null or their lengths differ, so two media with null sizes are not
     * equal. {1920, 1080} matches only {1920, 1080}.
     */
    private boolean matchesSize(int[] size) {
        if (this.size != null && size != null
                && this.size.length == size.length) {

            for (int i = 0; i < size.length; i++) {
                if (size[i] != this.size[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public MediaProperty clone() throws CloneNotSupportedException {
        MediaProperty mediaProperty = (MediaProperty) super.clone();
        // Reads size.length, so clone needs a non-null size.
        int len = this.size.length;
        mediaProperty.size = Arrays.copyOf(this.size, len);
        return mediaProperty;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaProperty)) {
            return false;
        }
        MediaProperty o = (MediaProperty) obj;

        return TextUtils.equals(this.name, o.name)
                && this.speed == o.speed
                && this.mode == o.mode
                && Math.abs(this.scale - o.scale) < 0.0005f
                && this.matchesSize(o.size)
                && TextUtils.equals(path, o.path)
                && order == o.order;
    }

    /**
     * Returns the internal array, so writes through it change this object and how it compares.
     */
    public int[] getSize() {
        return this.size;
    }

    public int getSpeed() {
        return this.speed;
    }

    public String getName() {
        return this.name;
    }

    public int getMode() {
        return mode;
    }

    public String getPath() {
        return path;
    }

    public int getOrder() {
        return order;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Stores the given array itself, not a copy.
     */
    public void setSize(int[] size) {
        this.size = size;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
