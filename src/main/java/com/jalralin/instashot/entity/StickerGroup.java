/*
 * Holds one list of AnimationInfo items. addDefaultItem inserts a new default entry at index 0
 * when the list exists, and copy returns a new list holding the same item objects.
 */
package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerGroup {
    @SerializedName("items")
    public List<AnimationInfo> items;

    public void addDefaultItem() {
        if (items != null) {
            items.add(0, AnimationInfo.createDefault());
        }
    }

    public StickerGroup copy() {
        StickerGroup group = new StickerGroup();
        group.items = items != null ? new ArrayList<>(items) : null;
        return group;
    }
}
