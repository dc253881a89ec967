/*
 * Process-wide cache of one bitmap per video clip, created lazily with double-checked locking on a
 * volatile instance. configure first recycles all cached bitmaps, then stores the clips, context,
 * size and frame count; a shared pool of two threads is also held.
 */
package app.export;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.ImageUtils;

import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailCache {

    private static volatile ThumbnailCache instance;

    private Map<VideoClip, Bitmap> bitmaps = new HashMap<>();

    private List<VideoClip> pendingClips = new ArrayList<>();
    private int width, height;
    private List<VideoClip> clips;
    private float frameCount;
    private Context context;
    static final ExecutorService executor = Executors.newFixedThreadPool(2);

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

    public void configure(List<VideoClip> clips, Context context, int width, int height, float frameCount) {
        recycleBitmaps();
        this.clips = clips;
        this.context = context;
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
    }

    public void recycleBitmaps() {
        synchronized (ThumbnailCache.class) {
            // Bitmaps are recycled under the class lock that getInstance also uses, and only when
            // ImageUtils reports them valid; the map is cleared afterwards so recycled bitmaps
            // cannot be returned.
            for (VideoClip clip : bitmaps.keySet()) {
                Bitmap bitmap = bitmaps.get(clip);
                if (ImageUtils.isBitmapValid(bitmap)) {
                    bitmap.recycle();
                }
            }
            bitmaps.clear();
        }
    }


}
