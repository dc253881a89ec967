/*
 * Resource entry compared by value: two items are equal when their type, level, path and indices
 * contents all match.
 */
package com.jalralin.instashot.entity;

import java.util.Arrays;

public class ResourceItem {
    public int type;
    public int level;
    public int[] indices;
    public String path;

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (!(that instanceof ResourceItem)) return false;
        ResourceItem thatInfo = (ResourceItem) that;
        if (this.type != thatInfo.type) return false;
        if (this.level != thatInfo.level) return false;
        if (!this.path.equals(thatInfo.path)) return false;
        // Arrays.equals compares element by element, so separate arrays with the same values
        // match, and so do two nulls.
        if (!Arrays.equals(this.indices, thatInfo.indices)) return false;
        return true;
    }
}
