package com.jalralin.instashot;

import android.graphics.Bitmap;

import util.BitmapUtils;

import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class NullConfigBitmapEncoder extends b3.c_2 {
    private final v2.d_2 bitmapPool;

    public NullConfigBitmapEncoder(v2.d_2 bitmapPool, v2.b_2 arrayPool) {
        super(arrayPool);
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean a(Resource<Bitmap> resource, File file, s2.i_2 options) {
        Bitmap bitmap = resource.get();
        // Bitmaps without a config are converted before encoding
        if (bitmap.getConfig() == null) {
            resource = b3.f_2.f(BitmapUtils.ensureConfig(bitmap), this.bitmapPool);
        }
        return super.a(resource, file, options);
    }
}
