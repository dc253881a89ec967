package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

import serialization.FieldKey;

public class ShapeCategory {
    @FieldKey("id")
    public int id;
    @FieldKey("title")
    public String title;
    @FieldKey("types")
    public List<Integer> types;
    @FieldKey("defaultColor")
    public String defaultColor;
    @FieldKey("itemGroups")
    public List<ShapeItemGroup> itemGroups;
    @FieldKey("defaultShape")
    public int defaultShape;


    public void addDefaultItem() {
        if (null != itemGroups) {
            if (itemGroups.size() > 0) {
                ShapeItemGroup shapeItemGroup = itemGroups.get(0);
                shapeItemGroup.addDefaultItem();
            }
        }
    }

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
