/*
 * Plain data holder for one resource, with its locations and offset and width arrays.
 */
package app.model.resource;

import android.net.Uri;

public class ResourceItem {
    public int id;
    public String name;
    public String path;
    public String url;
    public int[] offsets;
    public int[] widths;
    public Uri uri;
}
