/*
 * List of AnimationInfo items with a helper that puts a "none" entry first.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ItemGroup {
    @SerializedName("items")
    public List<AnimationInfo> items;

    /**
     * Inserts at index 0 so the none entry comes first; does nothing while items is null.
     */
    public void addNoneItem() {
        if (items != null)
            items.add(0, AnimationInfo.createDefault());
    }

    public ItemGroup copy() {
        ItemGroup group = new ItemGroup();
        // The list is new but the AnimationInfo objects are shared, so adding to the copy leaves
        // the original list unchanged.
        group.items = new ArrayList<>(items);
        return group;
    }
}
