/*
 * Gson-mapped record of one effect class's images: single drawable names plus named items with
 * counts.
 */
package app.image;

import java.util.List;

public class ResourceInfo {
    @com.google.gson.annotations.SerializedName("className")
    public String className;
    @com.google.gson.annotations.SerializedName("names")
    public List<String> names;
    @com.google.gson.annotations.SerializedName("items")
    public List<ResourceItem> items;
}
