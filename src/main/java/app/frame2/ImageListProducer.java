/*
 * Frame source for a plain list of still images played at the item's frame rate. Each frame is
 * fetched from the shared bitmap cache, and the constructor eagerly loads frame 0. Duration is
 * image count times the per-frame time. Frame size is read from the item's source file, not from
 * its image paths.
 */
package app.frame2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import alrevia.BitmapLoaderManager;

import com.jalralin.graphicproc.graphicsitems.ImageItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import app.util.ImageUtils;
import cache.BitmapImageCache;
import cache.DiskCache;
import app.geometry.Size2;

public class ImageListProducer extends FrameProducer<ImageItem> {
    private BitmapImageCache imageCache;
    private DiskCache frameCache;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ThreadPoolExecutor executor = BitmapLoaderManager.getInstance().getExecutor();
    private Map<String, Future<Bitmap>> futures = BitmapLoaderManager.getInstance().getFutureMap();
    private Bitmap firstFrame;

    /**
     * imageCache must be assigned before loadBitmap(0) runs, because loadBitmap reads it.
     */
    public ImageListProducer(Context context, ImageItem item) {
        super(context, item);
        imageCache = BitmapImageCache.getInstance(context);
        firstFrame = loadBitmap(0);
        frameCache = BitmapLoaderManager.getInstance().getGifCache(context);
    }

    /**
     * At 2 fps this is 1000000 / 2 = 500000 µs per frame.
     */
    private long getFrameDurationMicros() {
        return (long) ((1000f * 1000f) / item.getFrameRate());
    }

    public int getFrameCount() {
        return item.getImagePaths().size();
    }

    /**
     * Returns the path at position. Any position outside the list falls back to the first path:
     * with 3 paths, position 5 or -1 both give path 0. An empty list throws at get(0).
     */
    private String getImagePath(int position){
        List<String> list = item.getImagePaths();
        String path = list.get(0);
        for(int i=0;i<list.size();i++){
            if (position == i){
                path = list.get(i);
            }
        }
        return path;
   
    }

    private Bitmap loadBitmap(int position){
        // Every frame is requested from the cache with 500 by 500 as the size arguments. A cache
        // miss returns null.
        BitmapDrawable bitmapDrawable = imageCache.getBitmapDrawable(getImagePath(position), 500, 500);
        return (bitmapDrawable == null) ? null : bitmapDrawable.getBitmap();
    }

    @Override
    public long getDurationUs() {
        // 4 images at 2 fps give 4 × 500000 = 2000000 µs.
        return getFrameCount() * getFrameDurationMicros();
    }

    @Override
    public Size2 getFrameSize() {
        // Returns null when there is no item or its source path is empty, so callers must handle a
        // null size.
        if (item == null || TextUtils.isEmpty(item.getSourcePath())) {
            return null;
        }
        return ImageUtils.getFileImageSize(context, item.getSourcePath());
    }

    @Override
    public void releaseResources() {

    }
}
