/*
 * Encodes a Glide bitmap resource to a file through BitmapFileEncoder. Any bitmap whose
 * getConfig() returns null is first replaced by an ARGB_8888 copy, wrapped as a resource backed by
 * the bitmap pool.
 */
package com.jalralin.instashot;

import android.graphics.Bitmap;

import app.util.ImageUtils;

import java.io.File;

import encoder.BitmapFileEncoder;
import encoder.BitmapResourceWrapper;

import com.bumptech.glide.load.Options;

import pool.ArrayPool;
import pool.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BitmapPoolEncoder extends BitmapFileEncoder {

    private final BitmapPool bitmapPool;

    public BitmapPoolEncoder(BitmapPool pool, ArrayPool arrayPool) {
        super(arrayPool);
        bitmapPool = pool;
    }

    @Override
    public boolean encode(BitmapResource<Bitmap> resource, File file, Options options) {
        Bitmap bitmap = resource.get();
        BitmapResource<Bitmap> target;
        // Bitmaps without a config are converted before encoding
        if (bitmap.getConfig() == null) {
            // The new resource is tied to bitmapPool, and the caller's resource is left as it is.
            target = BitmapResourceWrapper.obtain(ImageUtils.convertToArgb8888(bitmap), bitmapPool);
        } else {
            target = resource;
        }

        // Receives the wrapper when a conversion happened, otherwise the original resource.
        return super.encode(target, file, options);
    }
}
