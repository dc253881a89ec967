/*
 * Loads a background bitmap for a clip and uploads it into one reused BackgroundInfo. It reloads
 * only when no texture exists or the path changes. Layer files go through a cached decode that is
 * EXIF-rotated, down-sampled and vertically flipped. Other paths are decoded at full size,
 * uploaded and recycled, and they mark the background as video so that a scale pair is computed.
 * reset forces the next call to reload.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import cache.ImageCache;

import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.util.ImageUtils;
import app.util.PathUtils;

public class BgTextureCreator {

    private final String tag = "ImageBgTextureCreator";
    private ImageCache imageCache;

    private Context context;

    /**
     * Path of the last load. Together with the texture id it decides whether prepareBackground can
     * reuse the current texture.
     */
    private String lastPath;
    private boolean isVideoSource;

    private final BackgroundInfo bgInfo = new BackgroundInfo();

    public BgTextureCreator(Context context) {
        this.context = context;
    }

    private ImageCache getImageCache(Context context) {
        if (this.imageCache == null) {
            this.imageCache = ImageCache.getInstance(context);
        }
        return imageCache;
    }

    /**
     * Prefixing the path keeps these entries apart from other keys in the cache instance.
     */
    private String cacheKey(String path) {
        return "ImageBgTextureCreator" + path;
    }

    private Bitmap decodeRotatedBitmap(String path, int targetWidth, int targetHeight) {
        Uri uri = PathUtils.toUri(path);
        int rotation = ImageUtils.getUriExifRotation(context, uri);
        Bitmap bitmap = decodeSampledBitmap(path, targetWidth, targetHeight);
        if (bitmap == null) {
            return null;
        }

        Matrix matrix = new Matrix();
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // For 90 or 270 degrees the output swaps its sides. The matrix rotates about the origin,
        // then shifts the old centre onto the new one. E.g. 400x300 at 90 maps (200,150) to
        // (-150,200) and translates by (300,0).
        if (rotation != 0) {
            if (rotation % 180 != 0) {
                bw = bitmap.getHeight();
                bh = bitmap.getWidth();
            }
            matrix.postRotate(rotation);
            float[] dst = new float[2];
            matrix.mapPoints(dst, new float[]{bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f});
            matrix.postTranslate(bw / 2.0f - dst[0], bh / 2.0f - dst[1]);
        }

        // An odd width is trimmed by one pixel, e.g. 301 becomes 300, and the flip below pivots on
        // the trimmed centre.
        int right = bw;
        if (right % 2 != 0) {
            right--;
        }

        // 纹理坐标跟位图坐标正好是上下相反的
        matrix.postScale(1.0f, -1.0f, right / 2.0f, bh / 2.0f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // RGB_565 drops alpha. The decoded source is recycled once it has been drawn into this
        // bitmap.
        Bitmap dstBm = Bitmap.createBitmap(right, bh, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dstBm);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        ImageUtils.recycleBitmap(bitmap);
        return dstBm;
    }

    private Bitmap decodeSampledBitmap(String path, int targetWidth, int targetHeight) {
        Uri uri = PathUtils.toUri(path);
        int rotation = ImageUtils.getUriExifRotation(context, uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageUtils.decodeUri(context, uri, options);
        // Bounds are swapped for 90/270-degree images so that sampling is computed against the
        // upright size.
        int bw = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int bh = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        // The larger target side is passed as both requested dimensions.
        options.inSampleSize = ImageUtils.calculateSampleSize(context,
                Math.max(targetWidth, targetHeight), Math.max(targetWidth, targetHeight),
                bw, bh);
        options.inJustDecodeBounds = false;
        // Decoding is tried twice, with 1 and then 2 as the last argument, and each out-of-memory
        // error is logged. Null means both attempts failed.
        try {
            return ImageUtils.decodeUriWithRetry(context, uri, options, 1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            return ImageUtils.decodeUriWithRetry(context, uri, options, 2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public BackgroundInfo prepareBackground(VideoClip mvClip, int width, int height) {
        return prepareBackground(mvClip.getPath(), mvClip.isLayerFile(), width, height);
    }

    public BackgroundInfo prepareBackground(VideoClip2 mvClip, int width, int height) {
        return prepareBackground(mvClip.getMediaPath(), mvClip.isMediaReady(), width, height);
    }

    private BackgroundInfo prepareBackground(String path, boolean isSingleLayer, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Reloads when no texture is loaded yet (id -1) or the path differs. Otherwise only the
        // size is refreshed.
        if (bgInfo.getTextureId() == -1 || !TextUtils.equals(lastPath, path)) {
            lastPath = path;
            Bitmap bitmap;
            // type 1 marks a bitmap held by the image cache, so it is not recycled after upload.
            int type = 0;
            if (isSingleLayer) {
                isVideoSource = false;
                bitmap = loadBitmap(path, width, height);
                type = 1;
            } else {
                isVideoSource = true;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Non-layer paths are parsed directly as a URI and decoded without down-sampling
                // or rotation.
                bitmap = ImageUtils.decodeUri(context, Uri.parse(lastPath), options);
            }

            if (bitmap != null) {
                bgInfo.update(bitmap);
                if (type == 0) {
                    ImageUtils.recycleBitmap(bitmap);
                }
            }

        }
        // Runs on every call, so a change in view size updates the scale pair without reloading.
        bgInfo.updateSize(width, height, isVideoSource);
        return bgInfo;
    }

    /**
     * Releasing the texture and clearing lastPath forces the next prepareBackground to decode
     * again.
     */
    public void reset() {
        lastPath = null;
        bgInfo.release();
    }

    /**
     * Returns the cached bitmap if there is one. Otherwise it decodes, swallowing any Throwable,
     * and caches a non-null result under the prefixed key.
     */
    public Bitmap loadBitmap(String path, int targetWidth, int targetHeight) {
        String key = cacheKey(path);
        Bitmap bitmap = getImageCache(context).getBitmap(key);
        if (bitmap == null) {
            try {
                bitmap = decodeRotatedBitmap(path, targetWidth, targetHeight);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                getImageCache(context).put(key, new BitmapDrawable(context.getResources(), bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Falls back to 1.0 while either texture dimension is not positive, e.g. before any load.
     */
    public float getAspectRatio() {
        if (bgInfo.getWidth() > 0 && bgInfo.getHeight() > 0) {
            return bgInfo.getWidth() / (float) bgInfo.getHeight();
        }
        return 1.0f;
    }
}
