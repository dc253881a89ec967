/*
 * Loads, resizes and caches bitmaps for stickers and emoji, and works out their starting scale.
 * loadBitmap and loadResetSizeBitmap look in the static bitmapCache first. On a miss they decode
 * through loadEmojiFromDisk, which bounds the size at 750 px, records the decode options in
 * optionsCache and applies EXIF rotation. Bordered variants live in ImageCache under a key built
 * from the uri and ItemState fields. getStickerScale picks a scale from substrings of the uri.
 * Nothing here removes entries from either shared static map.
 */
package alrevia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import cache.ImageCache;
import androidx.collection.ArrayMap;
import app.geometry.Size2;
import app.edit.model.ItemState;
import app.util.AssetUtils;
import app.util.BitmapCanvas;
import app.util.ImageUtils;
import app.util.Logger;

public class StickerBitmapHelper {
    /**
     * Reference size used by computeMinScale to fit the 160 px margin to the bitmap.
     */
    private static final Size2 screenSize = new Size2(393, 670);
    public static final ArrayMap<String, Bitmap> bitmapCache = new ArrayMap<>();
    public static final ArrayMap<String, BitmapFactory.Options> optionsCache = new ArrayMap<>();

    /**
     * 缓存表情Bitmap
     *
     * @param uri    uri
     * @param bitmap bitmap
     */
    public static void cacheEmojiBitmap(Uri uri, Bitmap bitmap) {
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        if (uri == null) {
            return;
        }
        Logger.error("ItemStickerHelper", "Add Emoji Bitmap To Cache!");
        // Keyed by the uri string, the same key loadBitmap reads.
        bitmapCache.put(uri.toString(), bitmap);
    }

    /**
     * 缓存表情Bitmap
     *
     * @param key    key
     * @param bitmap bitmap
     */
    private static void cacheBitmap(String key, Bitmap bitmap) {
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Used for derived bitmaps under prefixed keys such as "reset_size_" plus the uri, so they
        // do not replace the plain entry.
        bitmapCache.put(key, bitmap);
    }

    /**
     * 缓存加边框效果的表情
     *
     * @param context context
     * @param uri     uri
     * @param bitmap  bitmap
     * @param config  config
     */
    public static void cacheDrawable(Context context, Uri uri, Bitmap bitmap, ItemState config) {
        if (!ImageUtils.isBitmapValid(bitmap)) {
            return;
        }
        if (uri == null) {
            return;
        }
        if (config == null) {
            return;
        }
        // Nothing is cached unless the config reports it is set, so getCachedDrawableBitmap misses
        // for such configs.
        if (!config.isSet()) {
            return;
        }
        Bitmap processBitmap = Bitmap.createBitmap(bitmap);
        ImageCache.getInstance(context).put(buildDrawableKey(uri, config), new BitmapDrawable(context.getResources(), processBitmap));
    }

    private static float computeAssetScale(Context context, Uri uri, int padding, Size2 baseSize) {
        Size2 uriSize = ImageUtils.getUriImageSize(context, uri);
        Size2 expand = scaleTo750(uriSize.getWidth(), uriSize.getHeight());
        // The cap is three eighths of padding unless the 750-fitted long side is smaller. For
        // example, 1500x1000 fits to 750x500 and padding 1000 caps at 375, giving a factor of 0.5
        // before the extra 1.5.
        float minScale = Math.min((padding) * 3f / 8f, Math.max(expand.getWidth(), expand.getHeight()));
        Size2 scaledSize = new Size2(expand.getWidth(), expand.getHeight());
        scaledSize.scale(minScale / Math.max(expand.getWidth(), expand.getHeight()));
        scaledSize.scale(1.5f);
        // The result compares the scaled width with baseSize's width.
        return ((float) scaledSize.getWidth()) / baseSize.getWidth();
    }

    public static float getStickerScale(Context context, String uri, int padding, Size2 baseSize) {
        // An empty uri gets 0.13 directly, with no division by padding or size.
        if (TextUtils.isEmpty(uri)) {
            return 0.13f;
        }

        // The first matching substring wins, so a uri with "emoji_" takes 0.13 even if it also
        // contains "sticker_". Padding 1000 and baseSize 200x100 give 0.13*1000/200 = 0.65.
        float mix = Math.max(baseSize.getWidth(), baseSize.getHeight());

        if (uri.contains("emoji_")) {
            return 0.13f * padding / mix;
        } else if (uri.contains("right_top_corner_mark")) {
            return 0.43f * padding / mix;
        } else if (uri.contains("sticker_")) {
            return padding * 0.35f / mix;
        } else if (uri.contains("cover")) {
            return padding * 0.25f / mix;
        } else if (uri.contains(".sticker")) {
            return padding * 0.35f / mix;
        } else if (uri.contains("file:///android_asset/")) {
            return padding * 0.35f / mix;
        } else if (uri.contains(".hotSticker")) {
            return padding * 0.25f / mix;
        } else {
            if (uri.startsWith("file:///")) {
                return computeAssetScale(context, Uri.parse(uri), padding, baseSize);
            }
            return padding * 0.25f / mix;
        }
    }

    /**
     * Always makes the long side 750, enlarging small images too: 300x150 becomes 750x375.
     */
    private static Size2 scaleTo750(int srcWidth, int srcHeight) {
        // 边框最大为750
        int finalWidth = 0;
        int finalHeight = 0;
        if (srcWidth >= srcHeight) {
            finalWidth = 750;
            finalHeight = 750 * srcHeight / srcWidth;
        } else {
            finalWidth = 750 * srcWidth / srcHeight;
            finalHeight = 750;
        }
        return new Size2(finalWidth, finalHeight);
    }

    /**
     * Like scaleTo750, but leaves images within 750 on both sides alone: 1500x1000 becomes 750x500
     * while 600x400 is kept.
     */
    private static Size2 fitWithinLimit(int srcWidth, int srcHeight) {
        // 边框最大为750
        int finalWidth = 0;
        int finalHeight = 0;
        if (srcWidth <= 750 && srcHeight <= 750) {
            finalWidth = srcWidth;
            finalHeight = srcHeight;
        } else {
            if (srcWidth >= srcHeight) {
                finalWidth = 750;
                finalHeight = 750 * srcHeight / srcWidth;
            } else {
                finalWidth = 750 * srcWidth / srcHeight;
                finalHeight = 750;
            }
        }
        return new Size2(finalWidth, finalHeight);
    }

    public static Bitmap loadBitmap(Context context, Uri uri) {
        if (uri == null) return null;
        // A cached bitmap still goes through convertToArgb8888 on every call. A freshly decoded
        // one is converted before caching, so the cache holds the converted bitmap.
        Bitmap bitmap = getCachedBitmap(uri.toString());
        if (!ImageUtils.isBitmapValid(bitmap)) {
            bitmap = loadEmojiFromDisk(context, uri);
            if (ImageUtils.isBitmapValid(bitmap)) {
                bitmap = ImageUtils.convertToArgb8888(bitmap);
                cacheEmojiBitmap(uri, bitmap);
            }
        } else {
            bitmap = ImageUtils.convertToArgb8888(bitmap);
        }

        return bitmap;
    }

    private static Bitmap getCachedBitmap(String uri) {
        return bitmapCache.get(uri);
    }

    public static Bitmap loadEmojiFromDisk(Context context, Uri uri) {
        Logger.error("ItemStickerHelper", "Get Emoji Bitmap From Disk!");

        if (uri != null) {
            Size2 uriSize = ImageUtils.getUriImageSize(context, uri);
            Size2 scaleSize = fitWithinLimit(uriSize.getWidth(), uriSize.getHeight());

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The 750-bounded size is the target passed, with the real size, to ImageUtils to pick
            // inSampleSize.
            int sampleSize = ImageUtils.computeSampleSize(scaleSize.getWidth(), scaleSize.getHeight(), uriSize.getWidth(), uriSize.getHeight());
            options.inSampleSize = sampleSize;

            Bitmap bitmap = decodeBitmap(context, options, uri);

            // Stored under the uri string even when decoding returned null, replacing any earlier
            // entry.
            optionsCache.put(uri.toString(), options);

            return bitmap;

        }

        return null;
    }

    public static Bitmap loadResetSizeBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The padded bitmap has its own key, so this method and loadBitmap cache separate bitmaps
        // for one uri.
        String key = "reset_size_" + uri;
        Bitmap bitmap = getCachedBitmap(key);
        if (!ImageUtils.isBitmapValid(bitmap)) {
            bitmap = loadEmojiFromDisk(context, uri);
            // An invalid decode is returned as it is, and nothing is cached.
            if (!ImageUtils.isBitmapValid(bitmap)) {
                return bitmap;
            }
            bitmap = fitCanvasBitmap(bitmap);
            if (ImageUtils.isBitmapValid(bitmap)) {
                cacheBitmap(key, bitmap);
                return bitmap;
            }
        }
        return bitmap;
    }

    public static Bitmap getCachedDrawableBitmap(Context context, Uri uri, ItemState config) {
        if (uri == null) return null;
        // Must use the same config as cacheDrawable: any change in mode, offset or value builds a
        // different key and misses.
        String key = buildDrawableKey(uri, config);
        BitmapDrawable bitmapDrawable = ImageCache.getInstance(context).get(key);
        if (bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        }

        return null;
    }

    private static float computeMinScale(int srcWidth, int srcHeight) {
        float minScaleRate = 1f;
        int minSize = Math.min(srcWidth, srcHeight);
        int maxSize = Math.max(srcWidth, srcHeight);
        if (minSize > 0) {
            minScaleRate = Math.min(minSize / (float) screenSize.getWidth(), maxSize / (float) screenSize.getHeight());
        }
        // Example: 393x670 gives a rate of 1 and an edge of 160. The width factor 553/393 ≈ 1.407
        // beats the height factor 830/670 ≈ 1.239 and is returned.
        final int edge = (int) (160.0f * minScaleRate);

        final float minScaleW = (srcWidth + edge) / (float) srcWidth;
        final float minScaleH = (srcHeight + edge) / (float) srcHeight;

        return Math.max(minScaleW, minScaleH);
    }

    /**
     * Joins the uri with the config's mode, offset and value. cacheDrawable and
     * getCachedDrawableBitmap both rely on this exact format.
     */
    private static String buildDrawableKey(Uri uri, ItemState config) {
        StringBuilder sb = new StringBuilder();
        sb.append(uri.toString());
        sb.append("_type_");
        sb.append(config.mode);
        sb.append("_color_");
        sb.append(config.offset);
        sb.append("_size_");
        sb.append(config.value);
        return sb.toString();
    }

    private static Bitmap decodeBitmap(Context context, BitmapFactory.Options options, Uri uri) {
        Bitmap srcBitmap = null;
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            Logger.error("ItemStickerHelper", "loadBitmap failed: uri == null");
            return null;
        }

        // Asset uris are decoded from the path with the prefix removed. Other uris get a second
        // decode call with 2 instead of 1 after an OutOfMemoryError and System.gc(); a second such
        // error yields null.
        if (uri.toString().startsWith("file:///android_asset/")) {
            srcBitmap = AssetUtils.decodeBitmapWithRetry(context,
                    uri.toString().replaceAll("file:///android_asset/", ""), options, 2);
        } else {
            try {
                srcBitmap = ImageUtils.decodeUriWithRetry(context, uri, options, 1);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                // 尝试重试解码
                try {
                    srcBitmap = ImageUtils.decodeUriWithRetry(context, uri, options, 2);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }
        if (srcBitmap == null) {
            return null;
        }
        // The rotated bitmap replaces the source, which is recycled. If rotation returns null, the
        // unrotated source is kept.
        int rotation = ImageUtils.getUriExifRotation(context, uri);
        if (rotation != 0) {
            Bitmap rotateBitmap = ImageUtils.rotateBitmap(srcBitmap, rotation);
            if (rotateBitmap != null) {
                srcBitmap.recycle();
                srcBitmap = rotateBitmap;
            }
        }
        return srcBitmap;
    }

    private static Bitmap fitCanvasBitmap(Bitmap bitmap) {
        float minScaleRate = computeMinScale(bitmap.getWidth(), bitmap.getHeight());
        BitmapCanvas bitmapCanvas = new BitmapCanvas((int) (bitmap.getWidth() * minScaleRate), (int) (bitmap.getHeight() * minScaleRate));
        Matrix matrix = new Matrix();
        // The canvas grows both sides by the factor from computeMinScale and the bitmap is drawn
        // centered. For 393x670 the canvas is 553x942 and the offset is 80 by 136.
        final int padLeft = (bitmapCanvas.getBitmap().getWidth() - bitmap.getWidth());
        final int padTop = (bitmapCanvas.getBitmap().getHeight() - bitmap.getHeight());
        matrix.reset();
        matrix.postTranslate(padLeft * 0.5f, padTop * 0.5f);
        bitmapCanvas.drawBitmapWithMatrix(bitmap, bitmapCanvas.paint, matrix);
        return bitmapCanvas.getBitmap();
    }

}
