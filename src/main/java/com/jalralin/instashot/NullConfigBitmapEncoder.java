/*
 * Glide bitmap encoder used for disk cache files. A bitmap whose getConfig returns null is first
 * converted through ImageUtils.convertToArgb8888. The result is wrapped in a resource backed by
 * the given pool, and encoding is then left to BitmapEncoder.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;

import app.util.ImageUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.File;

public class NullConfigBitmapEncoder extends BitmapEncoder {
    private final BitmapPool bitmapPool;

    public NullConfigBitmapEncoder(BitmapPool bitmapPool, ArrayPool arrayPool) {
        super(arrayPool);
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean encode(Resource<Bitmap> resource, File file, Options options) {
        Bitmap bitmap = resource.get();
        // Bitmaps without a config are converted before encoding
        if (bitmap.getConfig() == null) {
            // The new resource is backed by bitmapPool, so recycling it returns the converted
            // bitmap to that pool.
            resource = BitmapResource.obtain(ImageUtils.convertToArgb8888(bitmap), this.bitmapPool);
        }
        return super.encode(resource, file, options);
    }
}
