/*
 * Plain data for one media entry: its title, location fields and frame arrays.
 */
package app.media.model;

import android.net.Uri;

public class MediaEntry {
    public int id;
    public String title;
    public String url;
    public String path;
    public Uri uri;
    public int[] startFrames;
    public int[] endFrames;
}
