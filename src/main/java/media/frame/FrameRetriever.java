/*
 * Frame source contract: prepare a file and frame size, fetch bitmaps by time or task, then
 * release.
 */
package media.frame;

import imageload.RetrieveParams;

import android.graphics.Bitmap;

public interface FrameRetriever {

    boolean prepare(String path, int frameWidth, int frameHeight);

    Bitmap getFrameAt(long milliseconds, boolean keyFrame);

    Bitmap getFrameByTask(RetrieveParams retrieveParams);

    void release();
}
