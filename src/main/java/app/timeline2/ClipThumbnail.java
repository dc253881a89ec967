/*
 * Pairs a bitmap with a time and the ClipItem it belongs to.
 */
package app.timeline2;

import android.graphics.Bitmap;

public class ClipThumbnail {
    public float time;
    public Bitmap bitmap;
    public ClipItem clip;
}
