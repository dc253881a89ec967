/*
 * Abstract thumbnail loader wrapping an ImageWorker that uses a memory cache with size percent
 * 0.25, plus optional stack blur. loadInto packs the path and blur level into a CacheKey. The
 * worker gets its cache key from keyOf and its bitmap from processBitmap, which runs the
 * subclass's decodeBitmap at size by size and then applyBlur. The key string holds the blur level,
 * so each blur of one path is cached separately.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.image2.ImageCache;
import app.imageloader.ImageWorker;

import com.jalralin.stackblur.BitmapBlurrer;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

abstract public class ThumbnailLoader {
    private final String logTag = StringDecoder.decode("", "");

    ImageWorker imageWorker;
    ImageCache.ImageCacheParams builder;

    Context context;
    String path;
    int size;

    ThumbnailLoader(Context context, String path, int size) {
        this.path = path;
        this.context = context;
        this.size = size;
        builder = new ImageCache.ImageCacheParams(context, StringDecoder.decode("", ""));
        builder.useMemoryCache = true;
        builder.setMemCacheSizePercent(0.25f);
        imageWorker = createImageLoader(builder);
    }

    /**
     * Null in gives null, and type 0 returns the input unblurred. Types 1 and 2 use radius 4, type
     * 3 uses 12, and any other type keeps 25. A blur failure is printed and yields null rather
     * than the unblurred input.
     */
    private Bitmap applyBlur(Bitmap bitmap, int type) {
        if (bitmap == null)
            return null;
        if (type == 0)
            return bitmap;
        try {
            int kernelSize = 25;
            switch (type) {
                case 1:
                    kernelSize = 4;
                    break;
                case 2:
                    kernelSize = 4;
                    break;
                case 3:
                    kernelSize = 12;
                    break;
            }
            bitmap = new BitmapBlurrer(bitmap).blur(kernelSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private ImageWorker createImageLoader(ImageCache.ImageCacheParams builder) {
        // The anonymous worker delegates to the outer instance, so subclasses only implement
        // decodeBitmap and may override keyOf.
        ImageWorker imageWorker = new ImageWorker(context) {
            @Override
            protected String keyFor(Object data) {
                return ThumbnailLoader.this.keyOf(data);
            }

            @Override
            protected Bitmap processBitmap(Object data, int reqWidth, int reqHeight, ImageWorker.LoadListener listener) {
                CacheKey key = (CacheKey) data;
                // Ignores reqWidth and reqHeight and always decodes at the loader's fixed size.
                return applyBlur(decodeBitmap(key.path, size, size), key.blurLevel);
            }
        };
        imageWorker.setFadeInEnabled(false);
        imageWorker.setLoadingColor(R.color.b8);
        return imageWorker;
    }

    public void loadInto(ImageView imageView, int blurLevel) {
        // Each call builds a new CacheKey, but equal path and blur level produce the same key
        // string from keyOf.
        imageWorker.loadImage(new CacheKey(path, blurLevel), imageView, size, size);
    }

    abstract Bitmap decodeBitmap(String path, int width, int height);

    String keyOf(Object data) {
        CacheKey key = (CacheKey) data;
        return key.path + StringDecoder.decode("", "") + key.blurLevel;
    }

    public String getPath() {
        return path;
    }

    public int getSize() {
        return size;
    }

    /**
     * Inner class carrying the request data that processBitmap and keyOf cast back from Object.
     */
    class CacheKey {
        String path;
        int blurLevel;

        CacheKey(String path, int blurLevel) {
            this.path = path;
            this.blurLevel = blurLevel;
        }
    }
}
