/*
 * Adapts the centre-crop helper to the BitmapTransform contract, using no rotation.
 */
package app.bitmap2;

import android.graphics.Bitmap;

public class BitmapResizeTransform implements BitmapTransform {
    @Override
    public Bitmap transform(Bitmap bitmap, int width, int height) {
        Bitmap finalBitmap = bitmap;
        if (bitmap.getWidth() != width ||
                bitmap.getHeight() != height) {
            // May be null when cropping fails.
            finalBitmap = BitmapUtils.centerCropBitmap(bitmap, width, height, 0);
        }
        return finalBitmap;
    }
}
