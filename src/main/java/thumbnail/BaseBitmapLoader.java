/*
 * Base for Glide decoders that turn a model into a Bitmap; it keeps the application context and
 * the bitmap and array pools that the subclasses shown pass to ThumbnailFetcher.
 */
package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

abstract class BaseBitmapLoader<T> implements ResourceDecoder<T, Bitmap> {

    BaseBitmapLoader(Context context, BitmapPool bitmapPool, ArrayPool arrayPool) {
        this.context = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    final Context context;
    final BitmapPool bitmapPool;
    final ArrayPool arrayPool;
}
