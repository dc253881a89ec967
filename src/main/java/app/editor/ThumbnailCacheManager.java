/*
 * Process-wide singleton that owns a GLRenderView driving a FrameRenderer through GLFrameRenderer,
 * and uses them to capture a bitmap. The constructor sets up the view with GL version 2, render
 * mode 0 and a preserved EGL context. loadBitmap installs a capture callback and then pauses the
 * view. release clears the singleton and queues cache cleanup on the view's event queue, and that
 * cleanup resumes the view again from a background task.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import com.jalralin.graphicproc.graphicsitems.ItemManager;
import com.jalralin.mvp.presenter.GLRenderView;
import com.jalralin.mvp.presenter.HandlerBitmapConsumer;

import app.playback.RenderTarget;
import app.util.AppLog;
import app.util.MainThread;
import app.util2.BackgroundTask;
import strings.StringDecoder;

import java.util.concurrent.Callable;

public class ThumbnailCacheManager {
    private static final String tag = StringDecoder.decode("", "");
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ThumbnailCacheManager instance;
    private final Context appContext;
    private final ItemManager graphicManager;
    private final FrameRenderer imageCache;
    private final GLRenderView imageLoader;
    private RenderTarget thumbnailTask;

    private ThumbnailCacheManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the caller's
        // activity.
        appContext = context.getApplicationContext();
        graphicManager = ItemManager.getInstance(context);
        imageCache = new FrameRenderer(appContext);
        imageLoader = new GLRenderView(appContext);
        imageLoader.setGlVersion(2);
        imageLoader.setEglConfig(8, 8, 8, 8, 16, 0);
        imageLoader.setRenderer(new GLFrameRenderer(imageLoader, imageCache));
        imageLoader.setRenderMode(0);
        imageLoader.setPreserveEglContext(true);
    }

    /**
     * Only the first call builds the manager; the context passed to any later call is ignored
     * until release clears the instance.
     */
    public static ThumbnailCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThumbnailCacheManager.class) {
                if (instance == null) {
                    instance = new ThumbnailCacheManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Queued by release; it frees the renderer and every item, and then starts resuming the
     * loader.
     */
    private void clearCaches() {
        imageCache.release();
        graphicManager.releaseAllItems();
        startLoading();
    }

    /**
     * Posts to the main thread, which then runs loader.onResume through a background task.
     */
    private void startLoading() {
        final GLRenderView loader = imageLoader;
        MainThread.post(new Runnable() {
            public void run() {
                Callable<Boolean> task = new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        if (loader != null) {
                            loader.onResume();
                        }
                        return true;
                    }
                };
                BackgroundTask.runInBackground(task, StringDecoder.decode("", ""));
            }
        });
    }

    public void loadBitmap(Consumer<Bitmap> consumer) {
        FrameRenderer renderer = imageCache;
        if (renderer != null) {
            // The callback is installed before the view is paused, so the renderer already holds
            // it.
            HandlerBitmapConsumer bitmapConsumer = new HandlerBitmapConsumer(consumer, null, null);
            renderer.setCaptureCallback(bitmapConsumer);
        }
        stopLoading();
    }

    public void release() {
        AppLog.error(tag, StringDecoder.decode("", ""));
        // Clearing the instance first lets a later getInstance build a fresh manager while this
        // one finishes its cleanup.
        synchronized (ThumbnailCacheManager.class) {
            instance = null;
        }
        if (imageCache != null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            imageLoader.queueEvent(() -> clearCaches());
        }
        if (thumbnailTask != null) {
            thumbnailTask.detach();
            thumbnailTask = null;
        }
    }

    public void stopLoading() {
        if (imageLoader == null) {
            return;
        }
        imageLoader.onPause();
    }
}
