/*
 * Gson-mapped sticker category holding an id, title, type list, default color and shape, and
 * groups of AnimationInfo items. copy returns a category with a new group list and a new item list
 * in each group, while the types list and the AnimationInfo objects stay shared with the source.
 */
package com.jalralin.instashot.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StickerCategory {
    @SerializedName("id")
    public int categoryId;
    @SerializedName("title")
    public String title;

    @SerializedName("types")
    public List<Integer> types;
    @SerializedName("defaultColor")
    public String defaultColor;
    @SerializedName("itemGroups")
    public List<StickerGroup> itemGroups;
    @SerializedName("defaultShape")
    public int defaultShape;

    /**
     * Inserts the default animation entry at the front of the first group only; nothing changes
     * when there are no groups or the first group has no item list.
     */
    public void addDefaultItemToFirstGroup() {
        if (itemGroups != null && itemGroups.size() > 0) {
            StickerGroup group = itemGroups.get(0);
            group.addDefaultItem();
        }
    }

    public StickerCategory copy() {
        StickerCategory category = new StickerCategory();
        category.categoryId = categoryId;
        category.title = title;
        category.types = types;
        category.defaultColor = defaultColor;
        if (itemGroups != null) {
            category.itemGroups = new ArrayList<>();
            for (StickerGroup group : itemGroups) {
                // Null groups are skipped, so the copy can hold fewer groups than the source.
                if (group != null) {
                    category.itemGroups.add(group.copy());
                }
            }
        }
        category.defaultShape = defaultShape;
        return category;
    }
}
