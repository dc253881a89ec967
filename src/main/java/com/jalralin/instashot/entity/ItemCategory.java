/*
 * Named, ordered group of ColorItemInfo entries with an icon and id; items starts as an empty
 * list, not null.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

public class ItemCategory {
    public String name;
    public String icon;
    public int id;
    public int order;
    public List<ColorItemInfo> items = new ArrayList<>();
}
