package app.image;

/**
 * One named series; name and count go to drawableUris when precaching.
 */
public class ResourceItem {
    @gd.c_2("name")
    public String name;
    @gd.c_2("count")
    public int count;
}
