package thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import cache.ImageCache;

/**
 * Preloads the thumbnails of media files off the main thread and keeps them in ImageCache, keyed by
 * path, so the screens that show them later find them ready. One loader per process.
 */
public final class ThumbnailManager {
    public interface Callback {
        void onStart();

        void onLoaded(List<String> paths, List<Bitmap> bitmaps);

        void onError(Throwable e);

        void onCancel();
    }

    private static volatile ThumbnailManager sInstance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Future<?> pending;
    // The running load holds its callback until it is done; weak here so a finished caller is not kept.
    private WeakReference<Callback> pendingCallback;

    private ThumbnailManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ThumbnailManager getLoader(Context context) {
        if (sInstance == null) {
            synchronized (ThumbnailManager.class) {
                if (sInstance == null) {
                    sInstance = new ThumbnailManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Decodes each path at the given size (cached ones are reused) and hands the results back on the main thread. */
    public synchronized void loadBitmaps(final List<String> paths, final int width, final int height, final Callback callback) {
        cancel(pendingCallback != null ? pendingCallback.get() : null);
        pendingCallback = new WeakReference<>(callback);
        callback.onStart();
        pending = executor.submit(() -> {
            List<String> loadedPaths = new ArrayList<>();
            List<Bitmap> bitmaps = new ArrayList<>();
            try {
                ImageCache cache = ImageCache.getInstance(context);
                for (String path : paths) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    Bitmap bitmap = cache.getBitmap(path);
                    if (bitmap == null) {
                        bitmap = ThumbnailLoader.loadThumbnail(context, path, width, height);
                        if (bitmap != null) {
                            cache.put(path, new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                    if (bitmap != null) {
                        loadedPaths.add(path);
                        bitmaps.add(bitmap);
                    }
                }
                mainHandler.post(() -> callback.onLoaded(loadedPaths, bitmaps));
            } catch (Throwable e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private void cancel(Callback callback) {
        if (pending != null && !pending.isDone()) {
            pending.cancel(true);
            callback.onCancel();
        }
    }
}
