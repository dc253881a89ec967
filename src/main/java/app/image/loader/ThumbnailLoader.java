/*
 * Tracks in-flight bitmap load tasks and defers preload requests until no task is running, as a
 * single eagerly created instance. Tasks from submitLoad sit in pendingTasks under their full key
 * and remove themselves through releaseTask when they finish or fail. preload stores a copy of a
 * display request in an LRU of at most 11 entries and schedules message 100 on the main handler.
 * That message notifies queueMonitor, which wakes a background thread. If no tasks are pending and
 * the LRU is not empty, the thread snapshots it and replays each request on the main thread
 * through ImageLoader.displayImage.
 */
package app.image.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.track.seekbar.CellClipView;

import app.imageloader2.ImageRequest;
import app.imageloader2.ImageLoader;
import app.imageloader2.LoadListener;

import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.thumbnail.cache.ImageRequestUtils;

import androidx.collection.LruCache;

import app.track.view.LogUtils;

import strings.StringDecoder;

public class ThumbnailLoader {
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Building this instance during class initialization runs the private constructor, which
     * starts the worker thread.
     */
    public static final ThumbnailLoader instance = new ThumbnailLoader();
    // Store pending tasks with their keys
    private final Map<String, LoadTask<Bitmap>> pendingTasks = Collections.synchronizedMap(new HashMap<String, LoadTask<Bitmap>>());
    // Cache of image requests, key is unique identifier
    private final LruCache<String, ImageRequest> memoryCache = new LruCache<String, ImageRequest>(11) {
        @Override
        protected void entryRemoved(boolean evicted, String key, ImageRequest oldValue, ImageRequest newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (evicted && oldValue != null) {
                cancelTask(oldValue, true);
            }
        }
    };

    /**
     * Used only for wait/notifyAll between wakeWorker and the background loop.
     */
    private final Object queueMonitor = new Object();
    /**
     * Guards put, remove and snapshot on memoryCache so a snapshot never overlaps a change made
     * through this class.
     */
    private final Object cacheLock = new Object();
    /**
     * Runs on the main looper; it debounces preload wake-ups and runs the replay, so views are
     * touched only on the main thread.
     */
    private final Handler mainHandler;

    /**
     * Cancels and drops every pending task whose key ImageRequestUtils.parseFlag rejects; tasks
     * with flagged keys stay registered.
     */
    private void cancelUnused() {
        // Collections.synchronizedMap uses itself as the mutex, so holding it makes the copy,
        // remove and cancel sequence atomic against other map calls.
        synchronized (pendingTasks) {
            // Create a copy of the keys to avoid concurrent modification when iterating
            List<String> keys = new ArrayList<>(pendingTasks.keySet());
            for (String key : keys) {
                if (ImageRequestUtils.parseFlag(key)) {
                    continue;
                }
                LoadTask<Bitmap> task = pendingTasks.remove(key);
                if (task != null && !task.isCancelled() && !task.isDone()) {
                    task.cancel(true);
                    // With removeFromMemory false the LRU is left alone; the call only wakes the
                    // worker once the last task is gone.
                    if (evictIfCached(key, false, true)) {
                        LogUtils.logInfo(logTag, StringDecoder.decode("", "") + key + StringDecoder.decode("", "") + memoryCache.size());
                    }
                }
            }
        }
    }

    /**
     * Called from a task's result and error callbacks; drops the task and any preload cached under
     * the same key, then wakes the worker if no tasks remain.
     */
    private void releaseTask(String s) {
        pendingTasks.remove(s);
        if (evictIfCached(s, true, true)) {
            LogUtils.logInfo(logTag, StringDecoder.decode("", "") + s + StringDecoder.decode("", "") + memoryCache.size());
        }
    }

    /**
     * Sets the bitmap only on a CellClipView whose source path equals the request key, ignoring
     * case, and whose startUs equals the request timestamp. Example: a request for timestamp
     * 2000000 arriving after the cell moved to 3000000 is not shown, yet the listener still gets
     * onSuccess. Other view types are never set here; only the listener is told.
     */
    private void deliverBitmap(ImageRequest imageRequest, LoadListener loadListener, Bitmap bitmap) {
        ImageView target = imageRequest.getImageView();
        boolean isMediaClipView = target instanceof CellClipView;
        // Discarded cells get neither the bitmap nor a callback.
        if (isMediaClipView && ((CellClipView) target).getInfo().isPlaceholder()) {
            return;
        }
        // Only set the bitmap if the cell still shows the requested path and timestamp.
        if (isMediaClipView) {
            CellClipView ca = (CellClipView) target;
            LogUtils.logInfo(logTag, StringDecoder.decode("", "") + ca.getInfo().startUs + StringDecoder.decode("", "") + imageRequest.getTimestamp());
            if (ca.getInfo().getSourcePath().equalsIgnoreCase(imageRequest.getKey()) && ca.getInfo().startUs == imageRequest.getTimestamp()) {
                target.setImageBitmap(bitmap);
            }
        }
        if (loadListener != null) {
            loadListener.onSuccess(imageRequest, bitmap);
        }
    }

    /**
     * Runs on the worker thread. It copies the LRU under cacheLock, so later puts and removes do
     * not affect the list that the main thread walks.
     */
    private void loadPending() {
        final List<ImageRequest> tasks;
        synchronized (cacheLock) {
            tasks = new ArrayList<>(memoryCache.snapshot().values());
        }
        LogUtils.logInfo(logTag, StringDecoder.decode("", "") + memoryCache.size());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.logInfo(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

                for (int i = 0; i < tasks.size(); i++) {
                    ImageRequest imageRequest = tasks.get(i);
                    // Recomputed from the stored copy, so it matches the key that preload used to
                    // put it.
                    final String key = ImageRequestUtils.buildFullKey(imageRequest);
                    final LoadListener loadListener = imageRequest.getListener();
                    ImageView view = imageRequest.getImageView();
                    // Skip cells that are discarded, placeholders or now show another path.
                    if (view instanceof CellClipView) {
                        CellClipView ca = (CellClipView) view;
                        if (ca.getInfo().isPlaceholder() ||
                                ca.getInfo().clip.isPlaceholderMedia() ||
                                !ca.getInfo().getSourcePath().equalsIgnoreCase(imageRequest.getKey())) {
                            continue;
                        }
                    }

                    // Clearing the flag before loading means a later pass skips this request even
                    // if it stays in the LRU.
                    if (imageRequest.isSkipMemory()) {
                        imageRequest.setSkipMemory(false);
                        // A bitmap may come back at once; otherwise it arrives through this
                        // listener, where success still passes through deliverBitmap's view checks
                        // and errors go straight to the caller's listener.
                        Bitmap displayImage = ImageLoader.getInstance().displayImage(InstashotApplication.getAppContext(), imageRequest, new LoadListener() {
                            public void onError(ImageRequest imageRequest, Throwable th) {
                                LoadListener listener = loadListener;
                                if (listener != null) {
                                    listener.onError(imageRequest, th);
                                }
                            }

                            public void onSuccess(ImageRequest imageRequest, Bitmap bitmap) {
                                deliverBitmap(imageRequest, loadListener, bitmap);
                            }
                        });
                        LogUtils.logDebug(StringDecoder.decode("", ""), StringDecoder.decode("", "") + TimeUtils.formatTime(imageRequest.getTimestamp()));
                        // On an immediate hit the entry is removed with wakeWhenIdle false, so
                        // replaying does not wake the worker again. An explicit remove does not
                        // count as an eviction, so no task is cancelled.
                        if (displayImage != null) {
                            deliverBitmap(imageRequest, loadListener, displayImage);
                            if (evictIfCached(key, true, false)) {
                                LogUtils.logInfo(StringDecoder.decode("", ""),
                                        StringDecoder.decode("", "") + memoryCache.size());
                            }
                        }
                    }
                }
                LogUtils.logInfo(StringDecoder.decode("", ""), StringDecoder.decode("", "") + memoryCache.size());
            }
        });
    }

    private void wakeWorker() {
        synchronized (queueMonitor) {
            queueMonitor.notifyAll();
        }
    }

    /**
     * Returns true only when removeFromMemory is set and the key was cached. Whether or not
     * anything was removed, it wakes the worker when wakeWhenIdle is set and pendingTasks is
     * empty. Example: (key, false, true) with no tasks left returns false but still wakes the
     * worker.
     */
    private boolean evictIfCached(String key, boolean removeFromMemory, boolean wakeWhenIdle) {
        boolean removed = false;
        synchronized (cacheLock) {
            if (removeFromMemory && memoryCache.remove(key) != null) {
                removed = true;
            }
        }
        if (!wakeWhenIdle || !pendingTasks.isEmpty()) {
            return removed;
        }
        wakeWorker();
        return removed;
    }

    /**
     * Unless force is set, the task is kept while ImageRequestUtils.findTargetView returns a view
     * for it. When it is dropped, the map entry goes first and the worker may wake before the task
     * is cancelled.
     */
    public void cancelTask(ImageRequest imageRequest, boolean force) {
        String buildFullKey = ImageRequestUtils.buildFullKey(imageRequest);
        LoadTask<Bitmap> task = pendingTasks.get(buildFullKey);
        ImageView findTargetView = ImageRequestUtils.findTargetView(task);
        if (force || findTargetView == null) {
            pendingTasks.remove(buildFullKey);
            // Wakes the worker if this was the last pending task.
            evictIfCached(buildFullKey, false, true);
            if (task != null && !task.isCancelled() && !task.isDone()) {
                task.cancel(true);
            }
        }
    }

    private ThumbnailLoader() {
        // Main-thread handler that wakes the worker on message 100
        mainHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // Message 100 is the debounced wake-up posted by preload.
                if (message.what == 100) {
                    wakeWorker();
                }
            }
        };
        // Runnable to run in a background thread
        Runnable loopRunnable = new Runnable() {
            @Override
            public void run() {
                // Each notification leads to one check: replay happens only when no tasks are
                // pending and at least one preload is cached.
                while (true) {
                    synchronized (queueMonitor) {
                        try {
                            queueMonitor.wait();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (pendingTasks.isEmpty() && memoryCache.size() != 0) {
                        loadPending();
                    }
                }
            }
        };
        // Start the background thread
        new Thread(loopRunnable).start();
    }

    /**
     * Acts only on requests that are both display and skipMemory. It caches a copy with display
     * off, noCache off and skipMemory on under the copy's full key, so a repeat of the same key
     * replaces the entry without cancelling anything.
     */
    public void preload(ImageRequest imageRequest) {
        if (imageRequest.isDisplay() && imageRequest.isSkipMemory()) {
            try {
                ImageRequest cloneRequest = (ImageRequest) imageRequest.clone();
                cloneRequest.setDisplay(false);
                cloneRequest.setNoCache(false);
                cloneRequest.setSkipMemory(true);
                String preLoadKey = ImageRequestUtils.buildFullKey(cloneRequest);
                synchronized (cacheLock) {
                    memoryCache.put(preLoadKey, cloneRequest);
                }
            } catch (CloneNotSupportedException e) {
                // If cloning fails nothing is cached, but the wake-up below is still scheduled.
                e.printStackTrace();
            }
            LogUtils.logDebug(logTag,
                    StringDecoder.decode("", "") + memoryCache.size() + StringDecoder.decode("", "")
                            + TimeUtils.formatTime(imageRequest.getTimestamp()));
            // Removing the earlier message means a burst of preloads produces one wake-up, 100 ms
            // after the last call.
            mainHandler.removeMessages(100);
            mainHandler.sendEmptyMessageDelayed(100, 100);
        }
    }

    /**
     * Display requests first cancel unflagged pending tasks. The new task is stored under its full
     * key with callbacks that release that key on result or error, and the task is then returned
     * to the caller.
     */
    public LoadTask<Bitmap> submitLoad(ImageRequest imageRequest) {
        if (imageRequest.isDisplay()) {
            cancelUnused();
        }
        final String loadKey = ImageRequestUtils.buildFullKey(imageRequest);
        LoadTask<Bitmap> loadTask = new LoadTask<>(imageRequest);
        loadTask.setOnResult(new ResultCallback<Bitmap>() {
            public void onResult(Bitmap bitmap) {
                releaseTask(loadKey);
            }
        });
        loadTask.setOnError(new ResultCallback<Throwable>() {
            public void onResult(Throwable th) {
                releaseTask(loadKey);
            }
        });
        pendingTasks.put(loadKey, loadTask);
        return loadTask;
    }
}
