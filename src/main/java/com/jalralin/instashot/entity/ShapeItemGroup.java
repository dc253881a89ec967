package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

import serialization.FieldKey;

public class ShapeItemGroup {
    @FieldKey("items")
    public List<AnimationItem> items;

    public void addDefaultItem() {
        if (null != items) {
            items.add(0, AnimationItem.createDefault());
        }
    }

    public ShapeItemGroup copy() {
        ShapeItemGroup group = new ShapeItemGroup();
        group.items = new ArrayList<>(items);
        return group;
    }
}
