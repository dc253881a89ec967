/*
 * One colour choice, made of an id, position, shape and colour array, with value equality over all
 * four.
 */
package com.jalralin.instashot.entity;

import java.util.Arrays;

public class ColorItemInfo {
    public String id;
    public int position;
    public int shape;
    public int[] colors;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof ColorItemInfo)) {
            return false;
        }

        ColorItemInfo that = (ColorItemInfo) o;
        // Arrays.equals compares contents, so two different arrays holding the same colours in the
        // same order count as equal.
        return this.position == that.position
                && this.shape == that.shape
                && this.id.equals(that.id)
                && Arrays.equals(this.colors, that.colors);
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + position;
        result = 31 * result + shape;
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }
}
