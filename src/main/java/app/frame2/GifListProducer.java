/*
 * A lighter GIF frame source that opens a GifFrameDecoder on the item's first image path, and
 * reports duration and size from it. Unlike GifFileProducer it renders no frame up front.
 */
package app.frame2;

import android.content.Context;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.concurrent.TimeUnit;

import app.geometry.Size2;

public class GifListProducer extends FrameProducer<ImageItem> {
    private final GifFrameDecoder decoder;

    public GifListProducer(Context context, ImageItem item) {
        super(context, item);
        // An empty path list makes get(0) throw during construction.
        String path = item.getImagePaths().get(0);
        decoder = new GifFrameDecoder(path);
    }

    @Override
    public long getDurationUs() {
        long duration = decoder.getDuration();
        // The decoder's milliseconds convert to microseconds, so 2000 ms becomes 2000000 µs.
        return TimeUnit.MILLISECONDS.toMicros(duration);
    }

    @Override
    public Size2 getFrameSize() {
        return new Size2(decoder.getWidth(), decoder.getHeight());
    }

    @Override
    public void releaseResources() {
        if(decoder!=null){
            decoder.recycle();
        }
    }
}
