package app.graphic.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import app.edit.model.ItemState;
import app.util.ImageUtils;
import geometry.IntSize;

/**
 * Decodes item images sampled down to the screen size, and keeps filtered results of an image in a
 * small memory cache keyed by the image and its filter state.
 */
public class BitmapDecoder {

    private static final LruCache<String, Bitmap> filteredCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Reads only the bounds; null when the uri can not be decoded as an image.
     */
    public static BitmapFactory.Options probe(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtils.decodeUri(context, uri, options);
        return options.outWidth > 0 && options.outHeight > 0 ? options : null;
    }

    /**
     * Decodes the uri sampled so that its longer side is not much larger than the screen width.
     */
    public static Bitmap decode(Context context, Uri uri) {
        BitmapFactory.Options options = probe(context, uri);
        if (options == null) {
            return null;
        }
        int side = context.getResources().getDisplayMetrics().widthPixels;
        options.inSampleSize = ImageUtils.calculateInSampleSize(side, side, options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        return ImageUtils.decodeUri(context, uri, options);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri) {
        return decode(context, uri);
    }

    public static Bitmap decodeDefault(Context context, Uri uri) {
        return decode(context, uri);
    }

    private static String cacheKey(Uri uri, ItemState params) {
        return uri + "#" + params.hashCode();
    }

    public static Bitmap decodeWithParams(Context context, Uri uri, ItemState params) {
        Bitmap bitmap = filteredCache.get(cacheKey(uri, params));
        return ImageUtils.isBitmapValid(bitmap) ? bitmap : null;
    }

    public static void cacheBitmap(Context context, Uri uri, Bitmap bitmap, ItemState params) {
        if (ImageUtils.isBitmapValid(bitmap)) {
            filteredCache.put(cacheKey(uri, params), bitmap);
        }
    }

    /**
     * How many times the source image at path is larger than the decoded size; 1 when the source
     * can not be read. minSide is the smallest side the source may be reduced to.
     */
    public static double decodeScale(Context context, String path, int minSide, IntSize decodedSize) {
        BitmapFactory.Options options = probe(context, Uri.parse(path));
        if (options == null || decodedSize.getWidth() <= 0 || decodedSize.getHeight() <= 0) {
            return 1.0;
        }
        double scale = Math.max((double) options.outWidth / decodedSize.getWidth(),
                (double) options.outHeight / decodedSize.getHeight());
        if (minSide > 0) {
            scale = Math.min(scale, Math.min(options.outWidth, options.outHeight) / (double) minSide);
        }
        return Math.max(scale, 1.0);
    }
}
