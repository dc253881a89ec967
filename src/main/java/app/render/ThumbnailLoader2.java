/*
 * Loads a bitmap scaled toward the requested size through BitmapUtils. When either side is odd, it
 * swaps in a copy resized to even dimensions and recycles the original only if that copy was
 * created. INSTANCE is the single shared loader, since the constructor is private.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.BitmapUtils;
import strings.StringDecoder;

public class ThumbnailLoader2 {
    private static final String TAG = StringDecoder.decode("", "");
    public static final ThumbnailLoader2 INSTANCE = new ThumbnailLoader2();

    private ThumbnailLoader2() {

    }

    public Bitmap loadThumbnail(Context appContext, String path, int width, int height) {
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(appContext, width, height, path, true);

        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // pad odd dimensions up to even ones
            if (bitmapWidth % 2 != 0 || bitmapHeight % 2 != 0) {
                // Adds one to each odd side, so 101x60 becomes 102x60; a null result from the
                // resize keeps the odd-sized original.
                bitmapWidth += (bitmapWidth % 2);
                bitmapHeight += (bitmapHeight % 2);
                Bitmap newBitmap = BitmapUtils.createResizedBitmap(bitmap, bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (newBitmap != null) {
                    bitmap.recycle();
                    bitmap = newBitmap;
                }
            }

        }
        return bitmap;
    }

}
