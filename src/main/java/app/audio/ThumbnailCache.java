/*
 * Lazily created process-wide singleton holding a clip list, context, size and frame rate, plus a
 * per-clip bitmap map. configure first recycles and clears any cached bitmaps, then stores the new
 * settings. The static two-thread executor is created when the class loads.
 */
package app.audio;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.BitmapUtils;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailCache {
    static final ExecutorService decodeExecutor = Executors.newFixedThreadPool(2);
    private static volatile ThumbnailCache instance;
    private List<VideoClip2> clips;
    private Context context;
    private int width;
    private int height;
    private int frameRate;
    private Map<VideoClip2, Bitmap> bitmapCache = new HashMap<>();
    private List<VideoClip2> pendingClips = new ArrayList<>();

    /**
     * Double-checked locking: the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    public void configure(List<VideoClip2> clips, Context context, int width, int height, int frameRate) {
        clear();
        this.clips = clips;
        this.context = context;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }



    /**
     * Locks the class object, the same monitor getInstance uses, recycles only bitmaps BitmapUtils
     * reports as valid, then empties the map; pendingClips is left untouched.
     */
    public void clear() {
        synchronized (ThumbnailCache.class) {
            for (VideoClip2 clip : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(clip);
                if (BitmapUtils.isValid(bitmap)) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }
}
