/*
 * Plain material entry whose equality compares all four fields.
 */
package com.jalralin.instashot.entity;

import java.util.Arrays;

public class MaterialItem {
    public String name;
    public int level;
    public int id;
    public int[] indices;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof MaterialItem)) return false;
        MaterialItem item = (MaterialItem)o;

        // Arrays.equals compares indices by content, so distinct arrays holding the same values
        // still match.
        return this.id == item.id
                && this.level == item.level
                && this.name.equals(item.name)
                && Arrays.equals(this.indices, item.indices);
    }

}
