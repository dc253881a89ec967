/*
 * Decodes each image path once at a reduced size, writes it as a PNG in the cache directory and
 * remembers the path-to-PNG mapping in cachedFiles; later loads of a path whose PNG still exists
 * return at once. All public methods synchronize on the loader, so loads from several threads run
 * one at a time. release only forgets the map; the PNG files stay on disk.
 */
package com.jalralin.instashot.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads image clips for the player: each image is decoded scaled down to fit maxWidth x maxHeight
 * and kept as a PNG under cacheDir, so a second load of the same path reads nothing again.
 */
public class DefaultImageLoader implements IImageLoader {
    private final Context context;
    private final int maxWidth;
    private final int maxHeight;
    private final String cacheDir;
    private final Map<String, String> cachedFiles = new HashMap<>();

    public DefaultImageLoader(Context context, int maxWidth, int maxHeight, String cacheDir) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.cacheDir = cacheDir;
    }

    private int sampleSize(int width, int height) {
        int size = 1;
        // Doubles while halving once more would still leave either side at or above its limit,
        // e.g. 4000x3000 with 1000x1000 gives 2 then 4, then stops since 500 and 375 are below,
        // decoding 1000x750; a non-positive limit leaves 1.
        while (maxWidth > 0 && maxHeight > 0 && (width / (size * 2) >= maxWidth || height / (size * 2) >= maxHeight)) {
            size *= 2;
        }
        return size;
    }

    /**
     * The cached PNG of path, or null if it has not been loaded.
     */
    public synchronized String getCachedFile(String path) {
        return cachedFiles.get(path);
    }

    @Override
    public synchronized boolean loadImage(String path) {
        if (path == null) {
            return false;
        }
        String cached = cachedFiles.get(path);
        // An entry whose file was deleted falls through to a fresh decode.
        if (cached != null && new File(cached).exists()) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A path that is missing or not a decodable image reports no size and fails here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        // With no cacheDir the app's own cache directory is used.
        File dir = new File(cacheDir != null ? cacheDir : context.getCacheDir().getAbsolutePath());
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            return false;
        }
        // The size limits are part of the name, so one path loaded under different limits gets
        // separate files.
        File out = new File(dir, Integer.toHexString(path.hashCode()) + "_" + maxWidth + "x" + maxHeight + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The bitmap is recycled whether the write succeeded or failed, since only the file is
            // kept.
            bitmap.recycle();
        }
        cachedFiles.put(path, out.getAbsolutePath());
        return true;
    }

    @Override
    public synchronized void release() {
        cachedFiles.clear();
    }
}
