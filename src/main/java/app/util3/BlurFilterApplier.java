/*
 * Shows a blurred, square bitmap of one image path in ImageViews, through an ImageFetcher backed
 * by the disk cache "filterDiskCache" with a memory cache of 25 percent. Each display call wraps
 * the path and a blur mode in a CacheKey. The fetcher keys entries by "path/mode". On a miss it
 * calls the subclass's decodeBlur at size by size, then blur with a radius picked from the mode.
 * Subclasses provide only the decode step.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import slideshow.videomaker.music.photoslideshow.R;

import app.image2.ImageCache;
import app.image2.ImageFetcher;
import app.image2.ImageWorker;

import com.jalralin.stackblur.BitmapBlurrer;

public abstract class BlurFilterApplier {
    private final String tag = "BlurFilterApplyer";
    String key;
    int size;
    ImageFetcher imageFetcher;
    ImageCache.ImageCacheParams diskCacheConfig;
    Context context;

    abstract Bitmap decodeBlur(String imagePath, int width, int height);

    BlurFilterApplier(Context context, String path, int size) {
        key = path;
        this.context = context;
        this.size = size;
        diskCacheConfig = new ImageCache.ImageCacheParams(context, "filterDiskCache");
        diskCacheConfig.initDiskCacheOnCreate = true;

        diskCacheConfig.setMemCacheSizePercent(0.25f);
        // createFetcher uses context and size, so it has to run after those fields are assigned.
        imageFetcher = createFetcher(diskCacheConfig);
    }

    /**
     * For example, path "/a.jpg" with mode 3 gives "/a.jpg/3", so each mode of the same image is
     * cached separately; any data that is not a CacheKey throws ClassCastException.
     */
    String keyOf(Object data) {
        CacheKey k = (CacheKey) data;
        return k.path + "/" + k.mode;
    }

    class CacheKey {
        String path;
        int mode;

        CacheKey(String p, int m) {
            path = p;
            mode = m;
        }
    }

    /**
     * Mode 0 returns the input unblurred; modes 1 and 2 use radius 4, mode 3 uses 12, and any
     * other mode uses 25. A null input or an exception from the blurrer yields null.
     */
    private Bitmap blur(Bitmap bitmap, int mode) {
        if (bitmap == null) return null;

        if (mode == 0) {
            return bitmap;
        }
        try {
            int radius = 25;
            if (mode == 1 || mode == 2) {
                radius = 4;
            } else if (mode == 3) {
                radius = 12;
            }

            BitmapBlurrer blurrer = new BitmapBlurrer(bitmap);
            return blurrer.blur(radius);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ImageFetcher createFetcher(ImageCache.ImageCacheParams params) {
        ImageFetcher fetcher = new ImageFetcher(context) {
            @Override
            protected String getKey(Object data) {
                return keyOf(data);
            }

            @Override
            protected Bitmap processBitmap(Object data, int maxW, int maxH, ImageWorker.ImageWorkerOptions options) {
                CacheKey k = (CacheKey)data;
                return blur(decodeBlur(k.path, size, size), k.mode);
            }
        };

        // With fade-in off, the blurred result replaces the colour placeholder at once.
        fetcher.setFadeIn(false);
        fetcher.setLoadingImage(R.color.color_323232);

        return fetcher;
    }

    public void display(ImageView imageView, int mode) {
        imageFetcher.loadImage(new CacheKey(key, mode), imageView, size, size);
    }

    public String getKey() {
        return key;
    }

    public int getSize() {
        return size;
    }
}
