/*
 * Pairs a thumbnail bitmap and its scale with a timeline cell.
 */
package app.timeline.cell;

import android.graphics.Bitmap;

public class ClipThumbnail {
    public float scale;
    public Bitmap thumbnail;
    public CellClipInfo clipInfo;
}
