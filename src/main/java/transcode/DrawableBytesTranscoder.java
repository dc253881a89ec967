/*
 * Turns a Drawable resource into bytes by dispatching on the drawable's runtime type to one of two
 * injected transcoders, returning null for any other drawable type.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.loader.Options;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(BitmapPool bitmapPool, ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
                                   ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Resource<GifDrawable> castToGif(Resource<Drawable> toCast) {
        // Generics forbid casting Resource<Drawable> straight to Resource<GifDrawable>, so the
        // cast goes through the raw type and nothing is checked at run time.
        return (Resource<GifDrawable>) (Resource) toCast;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> toTranscode, Options options) {
        Drawable toConvert = toTranscode.get();
        if (toConvert instanceof BitmapDrawable) {
            // Only the Bitmap is taken from the drawable and rewrapped as a BitmapResource tied to
            // the pool; the Drawable resource itself is not passed on.
            return bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) toConvert).getBitmap(),
                    bitmapPool),
                    options);
        } else if (toConvert instanceof GifDrawable) {
            // The cast relies on the instanceof check above, so get() on the cast resource returns
            // a GifDrawable.
            return gifTranscoder.transcode(castToGif(toTranscode), options);
        } else {
            return null;
        }
    }
}
