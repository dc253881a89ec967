/*
 * Transcodes a Bitmap resource into a BitmapDrawable resource by handing it, with the stored
 * Resources, to LazyBitmapDrawableResource.
 */
package transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.util.Preconditions;

import app.loader.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that can convert any
 * {@link android.graphics.Bitmap} into a {@link android.graphics.drawable.BitmapDrawable} backed {@link Resource}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // A null Resources fails here at construction instead of at the first transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // Options are not consulted; the whole input resource is passed on rather than just its
        // Bitmap.
        return LazyBitmapDrawableResource.obtain(resources, toTranscode);
    }
}
