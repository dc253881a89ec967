/*
 * Loads bitmaps by URI through the shared image cache, decoding on a miss and storing the result.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.util.ImageUtils;

public class BitmapDecoder {
    private final String tag = "ImageLoader";

    private final ImageCache cache;

    public BitmapDecoder(Context context) {
        this.cache = ImageCache.getInstance(context);
    }

    public Bitmap load(Context context, Uri uri) {
        return loadWithOptions(context, uri, null);
    }

    public Bitmap loadWithOptions(Context context, Uri uri, BitmapFactory.Options options) {
        // The key is the URI's string form and ignores the options, so a cached bitmap may have
        // been decoded with different options than this call passes.
        Bitmap bitmap = this.cache.get(uri.toString());
        if (!ImageUtils.isBitmapValid(bitmap)) {
            // Null options mean a full-size decode (inSampleSize 1); options from the caller are
            // used as given.
            if (options == null) {
                options = new BitmapFactory.Options();
                options.inSampleSize = 1;
            }
            try {
                bitmap = ImageUtils.decodeUri(context, uri, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                this.cache.clear();
                bitmap = null;
            }
            if (bitmap != null) {
                this.cache.put(uri.toString(), bitmap);
            }
        }
        return bitmap;
    }

    public void clearCache() {
        this.cache.clear();
    }
}
