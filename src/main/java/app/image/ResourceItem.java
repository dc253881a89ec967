/*
 * Gson-mapped drawable name with a count, which the loader expands into that many URIs.
 */
package app.image;

public class ResourceItem {
    @com.google.gson.annotations.SerializedName("name")
    public String name;
    @com.google.gson.annotations.SerializedName("count")
    public int count;
}
