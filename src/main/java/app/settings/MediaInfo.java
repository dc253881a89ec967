/*
 * One media item: its Uri, name, type code, and per-frame sizes and times.
 */
package app.settings;

import android.net.Uri;

public class MediaInfo {
    public Uri uri;
    public String name;
    public int type;
    public int[] frameSizes;
    public int[] frameTimes;
}
