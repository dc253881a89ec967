/*
 * Frame source for an item whose first image path is an animated GIF file. The constructor builds
 * a GifFrameDecoder on that path and eagerly renders a copy of frame 0. Duration comes from the
 * decoder in milliseconds, converted to microseconds. Size comes from the decoder's width and
 * height, and releasing resources recycles the decoder.
 */
package app.frame2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import alrevia.BitmapLoaderManager;

import app.util.StringUtils2;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cache.DiskCache;
import app.geometry.Size2;

public class GifFileProducer extends FrameProducer<ImageItem> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor executor = BitmapLoaderManager.getInstance().getExecutor();
    private Map<String, Future<Bitmap>> futures = BitmapLoaderManager.getInstance().getFutureMap();
    private Bitmap firstFrame ;
    private DiskCache cache;
    private GifFrameDecoder decoder;
    private String path;
    private String outputPath;
    private final String id;

    public GifFileProducer(Context context, ImageItem item) {
        super(context, item);
        // Only the first path is used, and an empty list makes get(0) throw here.
        path = item.getImagePaths().get(0);
        // The path plus the current uptime in milliseconds, so two producers made for the same
        // file at different moments get different ids.
        id = path+ SystemClock.uptimeMillis();
        outputPath =  StringUtils2.substringBetween(File.separator, path, ".");
        decoder = new GifFrameDecoder(path);
        // renderFrame returns an independent copy of the frame, or null when the decoder or its
        // buffer could not be created.
        firstFrame = decoder.renderFrame(0);
        cache = BitmapLoaderManager.getInstance().getGifCache(context);
    }


    @Override
    public long getDurationUs() {
        long duration = decoder.getDuration();
        // The decoder's millisecond value is converted, so 1500 ms becomes 1500000 µs. A failed
        // decoder reports -1, which converts to -1000.
        return TimeUnit.MILLISECONDS.toMicros(duration);
    }

    @Override
    public Size2 getFrameSize() {
        // Both dimensions are -1 when the decoder failed to open the file.
        return new Size2(decoder.getWidth(), decoder.getHeight());
    }

    @Override
    public void releaseResources() {
        // Recycling frees the native decoder. renderFrame and getFrame calls that follow it go to
        // a recycled decoder.
        decoder.recycle();
    }
}
