/*
 * Gson-mapped shape category whose item groups hold AnimationItem lists; it can prepend a default
 * item and produce a copy.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShapeCategory {
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("types")
    public List<Integer> types;
    @SerializedName("defaultColor")
    public String defaultColor;
    @SerializedName("itemGroups")
    public List<ShapeItemGroup> itemGroups;
    @SerializedName("defaultShape")
    public int defaultShape;


    /**
     * Only the first group gets the default item, a null or empty group list is left as is, and
     * calling twice adds two defaults.
     */
    public void addDefaultItem() {
        if (null != itemGroups) {
            if (itemGroups.size() > 0) {
                ShapeItemGroup shapeItemGroup = itemGroups.get(0);
                shapeItemGroup.addDefaultItem();
            }
        }
    }

    /**
     * Groups are copied through ShapeItemGroup.copy and null groups are dropped, but the types
     * list is shared with the original, so changing it affects both.
     */
    public ShapeCategory copy() {
        ShapeCategory category = new ShapeCategory();
        category.id = id;
        category.title = title;
        category.types = types;
        category.defaultColor = defaultColor;
        if (null != itemGroups) {
            category.itemGroups = new ArrayList<>();
            for (ShapeItemGroup item : itemGroups) {
                if (null != item) {
                    category.itemGroups.add(item.copy());
                }
            }
        }
        category.defaultShape = defaultShape;
        return category;
    }
}
