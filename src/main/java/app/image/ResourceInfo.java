package app.image;

import java.util.List;

/**
 * Looked up by className. names give single drawables and items give counted series.
 */
public class ResourceInfo {
    @gd.c_2("className")
    public String className;
    @gd.c_2("names")
    public List<String> names;
    @gd.c_2("items")
    public List<ResourceItem> items;
}
