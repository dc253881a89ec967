/*
 * Plain holder for a named group of MaterialItem entries, with items starting as an empty list.
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

public class MaterialGroup {

    public String name;
    public String path;

    public int count;
    public int type;

    public List<MaterialItem> items = new ArrayList<>();

}
