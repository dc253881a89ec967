/*
 * Resolves an ImageRequest to a bitmap, first from the shared image store and then in the
 * background from a local frame source or a remote thumbnail. displayImage answers at once on a
 * store hit. Otherwise startLoad shows the closest timestamped bitmap from BitmapCache as a
 * placeholder, puts it in the view wrapped with the load task, and runs loadBitmap on that task.
 * loadBitmap checks for cancellation between steps, applies the request's transformation, and
 * writes the result to both BitmapCache and the image store before the outcome reaches the
 * listener and view.
 */
package app.imageloader2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jalralin.instashot.InstashotApplication;

import app.image.loader.LoadResult;
import app.image.loader.LoadTask;
import app.image.loader.ResultCallback;
import app.image.loader.ThumbnailLoader;
import app.render.FrameSource;
import app.render.ThumbnailCache;
import app.render.ThumbnailLoader2;
import app.thumbnail.cache.CacheException;
import app.thumbnail.cache.ImageRequestUtils;
import app.thumbnail.cache.KeyFrameCacheManager;

import strings.StringDecoder;

import java.util.List;
import java.util.concurrent.Callable;

public class ImageLoader {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * No-op listener for callers that want no callbacks.
     */
    public static final LoadListener EMPTY_LISTENER = new LoadListener() {
        @Override
        public void onSuccess(ImageRequest request, Bitmap resource) {

        }

        @Override
        public void onError(ImageRequest request, Throwable e) {

        }
    };
    private final KeyFrameCacheManager diskCache;
    /**
     * Uses the disk cache as its factory; local frames come from here, and clearQueue and
     * cancelByKeys act on its queue.
     */
    private final ThumbnailCache executor;
    private ImageLoader () {
        this.diskCache = KeyFrameCacheManager.getInstance();
        this.executor = new ThumbnailCache(4, 1);
        this.executor.setFactory(this.diskCache);
    }

    private static ImageLoader instance = null;
    private cache.ImageCache getImageStore() {
        return cache.ImageCache.getInstance(InstashotApplication.getAppContext());
    }

    /**
     * Remote requests get their key from ImageRequestUtils.buildKey. Local ones get the request
     * key joined with the key-frame time that diskCache reports for the timestamp. Null means no
     * key frame is known; callers treat that as a miss and skip storing.
     */
    private String getDiskKey(ImageRequest request) {
        String key = request.getKey();
        long timestamp = request.getTimestamp();
        if (request.isRemote()) return ImageRequestUtils.buildKey(request);
        Long keyFrameTime = diskCache.findKeyFrameBefore(key, timestamp);
        if (keyFrameTime == null) {
            return null;
        }
        return ImageRequestUtils.appendTime(request.getKey(), keyFrameTime);
    }

    private Bitmap loadFromMemory(ImageRequest request) {
        String key = ImageRequestUtils.buildSegmentKey(request);
        Bitmap cached = getImageStore().getBitmap(key);
        if (cached != null) return cached;
        // Non-display requests are looked up by segment key only; display requests are also looked
        // up by their key-frame key.
        if (!request.isDisplay()) return null;
        key = getDiskKey(request);
        if (key == null) return null;
        cached = getImageStore().getBitmap(key);
        return cached;
    }

    /**
     * Must choose the key that loadFromMemory and getCachedBitmap look up for the same request, or
     * stored results would never be found again.
     */
    private String getCacheKey(ImageRequest request) {
        if (request.isDisplay()) {
            return getDiskKey(request);
        }
        return ImageRequestUtils.buildSegmentKey(request);
    }

    /**
     * Creates the singleton lazily with double-checked locking on the class.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized(ImageLoader .class){
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }


    /**
     * Same lookup order as loadFromMemory, but reads BitmapDrawable entries and unwraps their
     * bitmap.
     */
    public Bitmap getCachedBitmap(ImageRequest request) {
        String key = ImageRequestUtils.buildSegmentKey(request);
        BitmapDrawable cached = getImageStore().getDrawable(key);
        if (cached == null) {
            if (!request.isDisplay()) return null;
            key = getDiskKey(request);
            if (key == null) return null;
            cached = getImageStore().getDrawable(key);
        }
        return cached != null ? cached.getBitmap() : null;
    }
    public void clearQueue() {
        executor.clear();
    }
    public void cancelByKeys(List<String> seeks) {
        executor.releaseAll(seeks);
    }

    private Bitmap loadFromSource(Context context, ImageRequest request) {
        final Bitmap result;
        if (request.isRemote()) {
            result = ThumbnailLoader2.INSTANCE.loadThumbnail(context, request.getKey(), request.getWidth(), request.getHeight());
        } else {
            FrameSource thumbnail = executor.getThumbnail(request);
            // When no frame source is available, loadBitmap turns the null into a CacheException
            // result.
            if (thumbnail == null) return null;
            result = thumbnail.frameFor(request);
        }
        return result;
    }

    private LoadResult<Bitmap> loadBitmap(Context context, LoadTask<?> task, ImageRequest request) {
        Bitmap result;
        // If the task is already cancelled, it fails without touching any cache.
        if (task.isCancelled()) return new LoadResult<>(new CacheException(StringDecoder.decode("", "")));

        if (!task.isCancelled()) {
            result = loadFromMemory(request);
        } else {
            result = null;
        }

        if (result == null && !task.isCancelled()) {
            result = loadFromSource(context, request);
        }
        if (result != null && request.getTransformation() != null) {
            // A cancellation before the transform drops the untransformed bitmap, so it is neither
            // cached nor delivered.
            result = task.isCancelled() ? null
                    : request.getTransformation().transform(result, request.getWidth(), request.getHeight());
        }

        // cache it
        if (result != null) {
            // Stores the final, transformed bitmap, which later startLoad calls can use as a
            // placeholder for nearby timestamps.
            BitmapCache.instance.putBitmap(request, result);
            String key = getCacheKey(request);
            if (key != null) {
                getImageStore().put(key, new BitmapDrawable(context.getResources(), result));
            }
            return new LoadResult<>(result);
        } else {
            // The message ends with the cancellation flag, which tells cancelled loads apart from
            // plain misses.
            return new LoadResult<>(new CacheException(StringDecoder.decode("", "") + task.isCancelled()));
        }
    }

    private void startLoad(Context context, ImageRequest request, LoadListener listener) {
        ImageView imageView = request.getImageView();
        LoadTask task = ThumbnailLoader.instance.submitLoad(request);
        // A null task means nothing is loaded and the listener is never called.
        if (task == null) return;

        Bitmap bitmap = BitmapCache.instance.getBitmap(request);

        if (bitmap != null) {
            // Replaces the request's placeholder with the nearest in-memory bitmap, so the view
            // shows an approximate frame while loading.
            request.setPlaceholder(new BitmapDrawable(context.getResources(), bitmap));
        }
        RequestDrawable wrapped = new RequestDrawable(request.getPlaceholder(), task);
        if (imageView != null) {
            imageView.setImageDrawable(wrapped);
        } else if (listener != null && bitmap != null) {
            listener.onSuccess(request, bitmap);
        }
        // The request keeps only a weak reference to its task.
        request.setRequest(task);

        task.execute(ImageRequestUtils.getKeyPrefix(request), new Callable<LoadResult<Bitmap>>() {
            @Override
            public LoadResult<Bitmap> call() {
                return loadBitmap(context, task, request);
            }
        }).addOnSuccess(new ResultCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // Results of a cancelled task are dropped without calling the listener.
                if (task.isCancelled()) return;
                // The view is found from the task through ImageRequestUtils, rather than by using
                // the imageView captured above.
                ImageView imageView = ImageRequestUtils.findTargetView(task);
                if (request.isDisplay() && bitmap != null && imageView != null) {
                    Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    imageView.setImageDrawable(drawable);
                }
                if (listener != null) {
                    listener.onSuccess(request, bitmap);
                }
            }
        }).addOnFailure(new ResultCallback<Throwable>() {

            @Override
            public void onResult(Throwable result) {
                // Unlike the success path, this path does not check task.isCancelled().
                if (listener != null) {
                    listener.onError(request, result);
                }
            }
        });

    }

    public void cancel(ImageRequest request, boolean interruptIfRunning) {
        ThumbnailLoader.instance.cancelTask(request, interruptIfRunning);
    }

    /**
     * Returns the cached bitmap on a hit, or null when the bitmap will arrive later through the
     * listener or the view.
     */
    public Bitmap displayImage(Context context, ImageRequest request, LoadListener listener) {
        ImageView imageView = request.getImageView();
        request.setListener(listener);

        Bitmap result = getCachedBitmap(request);

        // preload runs on both a hit and a miss.
        ThumbnailLoader.instance.preload(request);

        if (result != null) {
            if (request.isDisplay() && imageView != null) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), result));
            }
            if (listener != null) {
                listener.onSuccess(request, result);
            }
        } else {
            ImageRequest prevRequest = ImageRequestUtils.getRequestForView(imageView);
            // Requests compare by key and timestamp only. If the view already waits for an equal
            // request, its drawable is kept and the old task is not cancelled.
            if (prevRequest == null || !prevRequest.equals(request)) {
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
                if (prevRequest != null) {
                    cancel(prevRequest, true);
                }
            }
            // A new load starts even when the view's previous request equals this one.
            startLoad(context, request, listener);
        }
        return result;
    }
}
