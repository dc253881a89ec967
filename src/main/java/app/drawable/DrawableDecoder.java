/*
 * Glide decoder that accepts every Drawable source, ignores the requested width, height and
 * options, and hands the Drawable to DrawableResourceWrapper.wrap, so the result wraps the same
 * Drawable, or is null when the source is null.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

/**
 * Pass-through decoder for raw Drawables.
 */
public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {

    @Override
    public boolean handles(Drawable source, Options options) {

        return true;
    }

    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height,
                                     Options options) {

        return DrawableResourceWrapper.wrap(source);
    }
}
