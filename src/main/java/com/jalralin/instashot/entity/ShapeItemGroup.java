/*
 * Gson-mapped list of AnimationItem entries.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShapeItemGroup {
    @SerializedName("items")
    public List<AnimationItem> items;

    public void addDefaultItem() {
        if (null != items) {
            items.add(0, AnimationItem.createDefault());
        }
    }

    /**
     * The new list holds the same AnimationItem objects, so adding or removing items is
     * independent, but editing an item affects both groups.
     */
    public ShapeItemGroup copy() {
        ShapeItemGroup group = new ShapeItemGroup();
        group.items = new ArrayList<>(items);
        return group;
    }
}
