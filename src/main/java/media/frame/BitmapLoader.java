/*
 * Decodes an image file scaled toward a target size through the shared singleton, then pads any
 * odd width or height up to an even number by center-cropping into a new ARGB_8888 bitmap.
 */
package media.frame;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.ImageUtils;

public class BitmapLoader {

    public static final BitmapLoader INSTANCE = new BitmapLoader();

    private BitmapLoader() {
    }

    public Bitmap loadEvenSizedBitmap(Context context, String path, int tarWidth, int tarHeight) {
        Bitmap bitmap = ImageUtils.decodeScaledFile(context, tarWidth, tarHeight, path, true);

        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if ((bitmapWidth % 2 != 0 || bitmapHeight % 2 != 0)) {
                // Adding the remainder rounds odd sides up, so a 301x200 decode becomes 302x200;
                // the source is recycled only when the crop succeeds.
                int width = bitmapWidth + bitmapWidth % 2;
                int height = bitmapHeight + bitmapHeight % 2;
                Bitmap even = ImageUtils.centerCropBitmap(bitmap, width, height, Bitmap.Config.ARGB_8888);
                if (even != null) {
                    bitmap.recycle();
                    bitmap = even;
                }
            }
        }
        return bitmap;
    }
}
