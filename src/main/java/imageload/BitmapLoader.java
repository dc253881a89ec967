/*
 * Loads video frames or still images for an ImageView or a listener, returning a cached bitmap at
 * once and otherwise starting a retriever task whose success and failure listeners deliver the
 * result. display is the entry point: it checks ImageCache under an exact key and then a
 * nearest-frame key. On a miss it clears and cancels any different request bound to the view, and
 * loadIntoView then shows a placeholder and starts the task. The task's callable runs fetchBitmap,
 * which tries memory, then decodes from the source, applies the optional transformation and stores
 * the result in BitmapMemoryCache and ImageCache. One shared FrameTimestamps instance serves both
 * this loader and its FrameLoader.
 */
package imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jalralin.instashot.InstashotApplication;

import app.cache.FrameKeys;
import frameutil.FrameException;
import frameutil.FrameTimestamps;

import decoder.FrameLoader;
import media.frame.FrameRetriever;

import java.util.List;
import java.util.concurrent.Callable;

import retriever.ResultListener;
import retriever.RetrieverTask;
import retriever.TaskResult;
import retriever.VideoFrameCache;

import cache.ImageCache;

public class BitmapLoader {

    /**
     * No-op listener for callers that must pass a LoadListener but ignore results; both callbacks
     * do nothing.
     */
    public static final LoadListener emptyListener = new LoadListener() {
        @Override
        public void onLoadFailed(RetrieveParams params, Throwable error) {

        }

        @Override
        public void onBitmapLoaded(RetrieveParams params, Bitmap bitmap) {

        }
    };
    private static BitmapLoader instance = null;
    private final FrameLoader executor;
    private final FrameTimestamps requests;

    private BitmapLoader() {
        // The same FrameTimestamps instance is handed to the frame loader below, so getDiskKey and
        // the loader work on one timestamp store.
        requests = FrameTimestamps.getInstance();
        executor = new FrameLoader(4, 1);
        executor.setTimestamps(requests);
    }

    /**
     * The outer null test skips the lock once the loader exists, and the inner test under the
     * class lock stops two threads that both saw null from each building a loader.
     */
    public static BitmapLoader getInstance() {
        if (instance == null) {
            synchronized (BitmapLoader.class) {
                if (instance == null) {
                    instance = new BitmapLoader();
                }
            }
        }
        return instance;
    }

    public void cancelTask(RetrieveParams params, boolean interrupt) {
        VideoFrameCache.INSTANCE.cancelTask(params, interrupt);
    }

    /**
     * Returns the cached bitmap on a hit, after notifying the listener (and drawing it when
     * useCache is on and a view exists), or null when a load was started instead, whose result
     * then arrives only through the listener.
     */
    public Bitmap display(Context context, RetrieveParams params, LoadListener listener) {
        ImageView view = params.getView();
        params.setListener(listener);

        Bitmap bitmap = getCachedBitmap(params);
        VideoFrameCache.INSTANCE.feedParams(params);

        if (bitmap != null) {
            // A hit is drawn only when useCache is set; with useCache off the view is left alone
            // and only the listener receives the bitmap.
            if (params.isUseCache() && view != null) {
                view.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
            if (listener != null) {
                listener.onBitmapLoaded(params, bitmap);
            }
        } else {
            // RetrieveParams equality covers only path and timestamp, so re-requesting the same
            // frame at another size keeps the current image and task; only a different frame
            // clears the view and interrupts the old task before the new load.
            RetrieveParams oldParams = FrameKeys.getRequestFromView(view);
            if (oldParams == null || !oldParams.equals(params)) {
                if (view != null) {
                    view.setImageDrawable(null);
                }
                if (oldParams != null) {
                    cancelTask(oldParams, true);
                }
            }
            // Runs on every miss, including when the view already holds an equal request.
            loadIntoView(context, params, listener);
        }
        return bitmap;
    }

    public void cancelAll() {
        executor.cancelAll();
    }

    public void preload(List<String> paths) {
        executor.preload(paths);
    }

    /**
     * Two-step lookup: the exact key for this request first, then, when useCache is on, the
     * nearest-frame key from getDiskKey; a null nearest key counts as a miss.
     */
    public Bitmap getCachedBitmap(RetrieveParams params) {
        String key = FrameKeys.buildTimedRequestKey(params);
        BitmapDrawable drawable = getImageCache().getDrawable(key);
        if (drawable == null && params.isUseCache()) {
            key = getDiskKey(params);
            if (key == null) {
                return null;
            }
            drawable = getImageCache().getDrawable(key);
        }
        return drawable != null ? drawable.getBitmap() : null;
    }

    private ImageCache getImageCache() {
        return ImageCache.getInstance(InstashotApplication.getAppContext());
    }

    /**
     * Images use FrameKeys' closest-request key; videos first map the requested timestamp to a
     * known one through FrameTimestamps and return null when none is found, which callers treat as
     * a miss or as nowhere to store.
     */
    private String getDiskKey(RetrieveParams params) {
        String path = params.getPath();
        long timestamp = params.getTimestamp();
        if (params.isImage()) {
            return FrameKeys.buildClosestKeyFromRequest(params);
        } else {
            Long second = requests.findTimestamp(path, timestamp);
            if (second == null) {
                return null;
            }
            return FrameKeys.buildTimeKey(params.getPath(), second);
        }
    }

    /**
     * Body of the task's callable. Cancellation is checked before each stage so a cancelled task
     * skips the next lookup, decode or transformation, and any failure, cancelled or not, is
     * returned as a TaskResult holding a FrameException rather than thrown.
     */
    private TaskResult<Bitmap> fetchBitmap(Context context,
                                           RetrieverTask<?> task, RetrieveParams params) {
        if (task.isCancelled()) {
            return new TaskResult<>(new FrameException("Fetch bitmap failed, Task is cancelled"));
        }
        Bitmap bitmap = null;
        if (!task.isCancelled()) {
            bitmap = getFromMemory(params);
        }
        if (bitmap == null && !task.isCancelled()) {
            bitmap = decodeFromSource(context, params);
        }
        // The transformed bitmap, sized to the requested width and height, replaces the original;
        // if the task was cancelled by now the bitmap is dropped and the fetch fails.
        if (bitmap != null && params.getTransformation() != null) {
            bitmap = task.isCancelled() ? null
                    : params.getTransformation().transform(bitmap, params.getWidth(), params.getHeight());
        }
        if (bitmap != null) {
            // Keep the bitmap in the memory cache as a placeholder source
            BitmapMemoryCache.INSTANCE.put(params, bitmap);

            // With useCache on, a video frame whose timestamp FrameTimestamps cannot resolve gets
            // a null key here and is kept only in BitmapMemoryCache.
            String key = getCacheKey(params);
            if (key != null) {
                getImageCache().put(key, new BitmapDrawable(context.getResources(), bitmap));
            }
            return new TaskResult<>(bitmap);
        }
        return new TaskResult<>(new FrameException("Fetch bitmap failed, isCancelled: " + task.isCancelled()));
    }

    /**
     * Same key order as getCachedBitmap, but reads a Bitmap from ImageCache instead of a drawable.
     */
    private Bitmap getFromMemory(RetrieveParams params) {
        String key = FrameKeys.buildTimedRequestKey(params);
        Bitmap bitmap = getImageCache().getBitmap(key);
        if (bitmap == null && params.isUseCache()) {
            key = getDiskKey(params);
            if (key == null) {
                return null;
            }
            bitmap = getImageCache().getBitmap(key);
        }
        return bitmap;
    }

    /**
     * Images are decoded from the path at the requested width and height; video frames come from
     * the FrameRetriever the executor picks, and a null retriever yields null so fetchBitmap
     * reports failure.
     */
    private Bitmap decodeFromSource(Context context, RetrieveParams params) {
        Bitmap bitmap;
        if (params.isImage()) {
            bitmap = media.frame.BitmapLoader.INSTANCE.loadEvenSizedBitmap(context,
                    params.getPath(), params.getWidth(), params.getHeight());
        } else {
            FrameRetriever retriever = executor.getRetriever(params);
            if (retriever == null) {
                return null;
            }
            bitmap = retriever.getFrameByTask(params);
        }
        return bitmap;
    }

    /**
     * With useCache on, results are stored under the nearest-frame key that getCachedBitmap also
     * falls back to; otherwise only under the exact request key.
     */
    private String getCacheKey(RetrieveParams params) {
        if (params.isUseCache()) {
            return getDiskKey(params);
        } else {
            return FrameKeys.buildTimedRequestKey(params);
        }
    }

    /**
     * A null task from VideoFrameCache ends the call with no placeholder, no task started and no
     * listener call.
     */
    private void loadIntoView(Context context, final RetrieveParams params, final LoadListener listener) {
        final ImageView view = params.getView();
        final RetrieverTask task = VideoFrameCache.INSTANCE.loadFrame(params);
        if (task == null) {
            return;
        }
        // The closest frame already decoded for this path overrides the request's placeholder, so
        // a nearby frame shows instead of the default while the exact one loads.
        Bitmap bitmap = BitmapMemoryCache.INSTANCE.get(params);
        if (bitmap != null) {
            params.setPlaceholder(new BitmapDrawable(context.getResources(), bitmap));
        }
        // The wrapper draws the placeholder while tying the view's drawable to the task.
        TaskDrawable drawable = new TaskDrawable(params.getPlaceholder(), task);
        if (view != null) {
            view.setImageDrawable(drawable);
        } else {
            // Without a view the listener gets the placeholder bitmap at once, so it can be called
            // twice: now with a nearby frame and later with the exact one.
            if (listener != null && bitmap != null) {
                listener.onBitmapLoaded(params, bitmap);
            }
        }
        params.setTask(task);
        // The full key identifies this load to the task; the callable passes the task to
        // fetchBitmap so it can poll cancellation.
        task.startLoad(FrameKeys.buildFullKey(params), new Callable<TaskResult<Bitmap>>() {
                    @Override
                    public TaskResult<Bitmap> call() {
                        return fetchBitmap(context, task, params);
                    }
                }).addSuccessListener(new ResultListener<Bitmap>() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        // A success that arrives after cancellation is dropped entirely, listener
                        // included.
                        if (task.isCancelled()) {
                            return;
                        }
                        // The target view comes from FrameKeys.getImageViewFromTask(task) rather
                        // than the captured view; a null result leaves every view untouched.
                        ImageView taskView = FrameKeys.getImageViewFromTask(task);
                        if (params.isUseCache() && bitmap != null && taskView != null) {
                            taskView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                        if (listener != null) {
                            listener.onBitmapLoaded(params, bitmap);
                        }
                    }
                })
                .addFailureListener(new ResultListener<Throwable>() {
                    @Override
                    public void onResult(Throwable error) {
                        // Failures, including cancellation reported by fetchBitmap, reach only the
                        // listener; the view keeps its placeholder.
                        if (listener != null) {
                            listener.onLoadFailed(params, error);
                        }
                    }
                });
    }
}
