/*
 * Contract for opening a video path at a target size, fetching frame bitmaps by time or by
 * request, and releasing.
 */
package app.render;

import android.graphics.Bitmap;

import app.imageloader2.ImageRequest;

public interface FrameSource {
    public boolean open(String path, int width, int height);

    public Bitmap frameAt(long time, boolean exact);

    public Bitmap frameFor(ImageRequest request);

    public void release();

}
