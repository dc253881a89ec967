/*
 * Named group of colour choices, with an id and a type (0 for a free group).
 */
package com.jalralin.instashot.entity;

import java.util.ArrayList;
import java.util.List;

public class ColorInfo {
    public String id;
    public String name;
    public int type;
    public List<ColorEntity> colors = new ArrayList<>();
}
