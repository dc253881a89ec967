/*
 * Plain data record for a clip; both arrays start null.
 */
package app.export;

import android.net.Uri;

public class ClipInfo {
    public int kind;
    public String label;
    public Uri uri;
    public int[] offsets;
    public int[] sizes;
}
