/*
 * Contract for producing a bitmap of the requested width and height.
 */
package app.bitmap2;

import android.graphics.Bitmap;

public interface BitmapTransform {
    Bitmap transform(Bitmap bitmap, int width, int height);
}
