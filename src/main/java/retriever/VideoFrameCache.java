/*
 * Singleton that tracks in-flight video frame loads and replays recorded force-refresh frames once
 * loading goes quiet. loadFrame creates a RetrieverTask per full frame key and keeps it in tasks
 * until it succeeds or fails; a cache-using load first cancels other running tasks whose key lacks
 * the trailing flag. feedParams stores a copy of force-refresh params in an LRU of eleven records
 * and, after a 100 ms debounce on the main thread, wakes a background thread. If no task is in
 * flight and records remain, that thread snapshots the records and replays them on the main thread
 * through BitmapLoader, delivering any bitmap returned at once. tasks is a synchronized map, and
 * writes to taskRecords go through recordLock.
 */
package retriever;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import app.util.TimeUtils;

import app.timeline.DebugLog;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.track.seekbar.CellClipView;

import app.cache.FrameKeys;

import imageload.BitmapLoader;
import imageload.LoadListener;
import imageload.RetrieveParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.collection.LruCache;

public class VideoFrameCache {

    /**
     * Created with the class, which also starts the idle thread in the constructor.
     */
    public static final VideoFrameCache INSTANCE = new VideoFrameCache();

    /**
     * Keyed by FrameKeys.buildFullKey; entries leave on success, failure, cancelTask or
     * cancelIdleTasks.
     */
    private final Map<String, RetrieverTask<Bitmap>> tasks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Holds at most 11 records; evicting the oldest also cancels its running task, while an
     * explicit remove reaches entryRemoved with evicted false and cancels nothing.
     */
    private final LruCache<String, RetrieveParams> taskRecords = new LruCache<String, RetrieveParams>(11) {
        @Override
        protected void entryRemoved(boolean evicted, String key, RetrieveParams oldValue, RetrieveParams newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if (evicted && oldValue != null) {
                cancelTask(oldValue, true);
            }
        }
    };
    // waited on by the idle-check thread
    private final Object idleLock = new Object();
    // guards taskRecords
    private final Object recordLock = new Object();

    /**
     * Message 100 is the debounce signal posted by feedParams; handling it only wakes the idle
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                notifyIdleThread();
            }
        }
    };

    /**
     * The thread loops forever, blocking on idleLock until notifyIdleThread calls notifyAll, then
     * re-checks whether there is work.
     */
    private VideoFrameCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (idleLock) {
                        try {
                            idleLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // retry the recorded frames once no task is running
                    if (tasks.isEmpty() && taskRecords.size() != 0) {
                        idleCheck();
                    }
                }
            }
        }).start();
    }

    /**
     * Cancels and forgets each running task whose key lacks the trailing flag; tasks already done
     * or cancelled are only removed from the map.
     */
    private void cancelIdleTasks() {
        synchronized (tasks) {
            // Iterates a copy so entries can be removed inside the loop; keys passing
            // FrameKeys.parseTrailingFlag are kept running.
            for (String key : new ArrayList<>(tasks.keySet())) {
                if (FrameKeys.parseTrailingFlag(key)) {
                    continue;
                }
                RetrieverTask<Bitmap> task = tasks.remove(key);

                if (task != null && !task.isCancelled() && !task.isDone()) {
                    task.cancel(true);
                    // cacheHit is false, so the record stays in taskRecords for a later replay;
                    // the call only wakes the idle thread once tasks is empty.
                    boolean record = removeTaskRecord(key, false, true);

                    if (record) {
                        DebugLog.logWarning("RetrieverFrameTaskFactory", "cancelAllIdleTask key = " + key + ", mTaskRecords = " + taskRecords.size());
                    }
                }
            }
        }
    }

    // 当任务完成的时候，移除任务
    private void onTaskCompleted(String key) {
        // Runs from both listeners added in loadFrame, so the record is dropped from the replay
        // list whether the load succeeded or failed, and the idle thread is woken if no task is
        // left.
        tasks.remove(key);
        boolean record = removeTaskRecord(key, true, true);
        if (record) {
            DebugLog.logWarning("RetrieverFrameTaskFactory", "handleCompleted taskKey = " + key + ", mTaskRecords = " + taskRecords.size());
        }
    }

    private void deliverBitmap(final RetrieveParams params, final LoadListener listener, Bitmap bitmap) {
        // A CellClipView gets the bitmap only when it is not a placeholder and still shows the
        // same source path (ignoring case) and start time, so a recycled view does not get a stale
        // frame; the listener is still called even when that view check fails.
        ImageView view = params.getView();
        // For a placeholder view, neither the view nor the listener receives the bitmap.
        if (view instanceof CellClipView && ((CellClipView) view).getInfo().isPlaceholder()) {
            // 前置条件判断
        } else {
            if (view instanceof CellClipView) {
                CellClipView clipView = (CellClipView) view;
                DebugLog.logWarning("RetrieverFrameTaskFactory", "mStartTime = " + clipView.getInfo().startTime + ", getTimestamp = " + params.getTimestamp());
                if (clipView.getInfo().getSourcePath().equalsIgnoreCase(params.getPath())) {
                    if (clipView.getInfo().startTime == params.getTimestamp()) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
            if (null != listener) {
                listener.onBitmapLoaded(params, bitmap);
            }
        }
    }

    /**
     * Runs on the idle thread: it copies the records under recordLock, then does the replay on the
     * main thread because it reads and updates views.
     */
    private void idleCheck() {
        List<RetrieveParams> records;
        synchronized (recordLock) {
            records = new ArrayList<>(taskRecords.snapshot().values());
        }
        DebugLog.logWarning("RetrieverFrameTaskFactory", "idleCheck mTaskRecords = " + taskRecords.size());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.logWarning("RetrieverFrameTaskFactory", "start idleCheck");
                for (int i = 0; i < records.size(); i++) {
                    RetrieveParams task = records.get(i);
                    String key = FrameKeys.buildFullKey(task);
                    final LoadListener listener = task.getListener();
                    ImageView view = task.getView();
                    // Skips records whose clip view now holds a placeholder, placeholder media or
                    // a different source, so nothing is loaded for a view that has moved on.
                    if (view instanceof CellClipView) {
                        CellClipView clipView = (CellClipView) view;
                        if (clipView.getInfo().isPlaceholder() || clipView.getInfo().clip.isPlaceholderMedia() ||
                                !clipView.getInfo().getSourcePath().equalsIgnoreCase(task.getPath())) {
                            continue;
                        }
                    }

                    // Only force-refresh records are replayed, and the flag is cleared on the
                    // stored record first, so later idle checks do not replay it again; records
                    // without the flag stay untouched.
                    if (task.isForceRefresh()) {
                        task.setForceRefresh(false);
                        // display may return a bitmap at once; otherwise the result arrives
                        // through this listener, which applies the same view check via
                        // deliverBitmap.
                        Bitmap bitmap = BitmapLoader.getInstance().display(InstashotApplication.getAppContext(), task, new LoadListener() {
                            @Override
                            public void onBitmapLoaded(RetrieveParams params, Bitmap bitmap) {
                                deliverBitmap(params, listener, bitmap);
                            }

                            @Override
                            public void onLoadFailed(RetrieveParams params, Throwable th) {
                                if (null != listener) {
                                    listener.onLoadFailed(params, th);
                                }
                            }
                        });

                        DebugLog.logDebug("RetrieverFrameTaskFactory", "post non keyframe task = " + TimeUtils.formatMicrosWithTenths(task.getTimestamp()));
                        // Only a bitmap returned synchronously removes the record here, and the
                        // false last argument means this removal never wakes the idle thread.
                        if (null != bitmap) {
                            deliverBitmap(task, listener, bitmap);

                            boolean record = removeTaskRecord(key, true, false);
                            if (record) {
                                DebugLog.logWarning("RetrieverFrameTaskFactory", "post non keyframe get from cache mTaskRecords = " + taskRecords.size());
                            }
                        }
                    }
                }
                DebugLog.logWarning("RetrieverFrameTaskFactory", "end idleCheck mTaskRecords = " + taskRecords.size());
            }
        });
    }

    private void notifyIdleThread() {
        synchronized (idleLock) {
            idleLock.notifyAll();
        }
    }

    /**
     * Removes the record only when cacheHit is true and returns true only if one was actually
     * there; with showLog true and no task in flight it also wakes the idle thread, so the flag
     * controls notification as well.
     */
    private boolean removeTaskRecord(String key, boolean cacheHit, boolean showLog) {
        boolean removed;
        synchronized (recordLock) {
            removed = cacheHit && taskRecords.remove(key) != null;
        }
        if (showLog && tasks.isEmpty()) {
            notifyIdleThread();
        }
        return removed;
    }

    /**
     * With showView false, a task is left alone while its running task still yields an ImageView;
     * LRU eviction passes true, so it always cancels. The record itself is kept, because cacheHit
     * is false.
     */
    public void cancelTask(RetrieveParams task, boolean showView) {
        String key = FrameKeys.buildFullKey(task);
        RetrieverTask<Bitmap> runningTask = tasks.get(key);
        ImageView taskView = FrameKeys.getImageViewFromTask(runningTask);
        if (showView || taskView == null) {
            tasks.remove(key);
            removeTaskRecord(key, false, true);
            if (runningTask != null && !runningTask.isCancelled() && !runningTask.isDone()) {
                runningTask.cancel(true);
            }
        }
    }

    /**
     * Only params that both use the cache and request a force refresh are recorded; the clone is
     * stored with useCache and forceSoftware off and forceRefresh on, keyed by the clone's own
     * full key.
     */
    public void feedParams(RetrieveParams task) {
        if (task.isUseCache() && task.isForceRefresh()) {
            try {
                RetrieveParams record = (RetrieveParams) task.clone();
                record.setUseCache(false);
                record.setForceSoftware(false);
                record.setForceRefresh(true);
                String key = FrameKeys.buildFullKey(record);

                synchronized (recordLock) {
                    taskRecords.put(key, record);
                }
            } catch (CloneNotSupportedException e) {
                // A failed clone only skips the record; the debounce below still runs.
                e.printStackTrace();
            }
            DebugLog.logDebug("RetrieverFrameTaskFactory", "feedParams mTaskRecords " + taskRecords.size() +
                    ", time = " + TimeUtils.formatMicrosWithTenths(task.getTimestamp()));
            // Removing the pending message first debounces bursts: calls at 0, 40 and 90 ms leave
            // one message, which fires at 190 ms.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 100L);
        }
    }

    /**
     * Only registers the task; the caller still has to call startLoad to run it. A second load for
     * the same key replaces the earlier map entry, and a task cancelled directly fires no
     * listener, so its entry stays until cancelTask or cancelIdleTasks removes it.
     */
    public RetrieverTask<Bitmap> loadFrame(RetrieveParams task) {
        if (task.isUseCache()) {
            // Cancelling happens before this task is put into tasks, so a load never cancels
            // itself.
            cancelIdleTasks();
        }
        final String key = FrameKeys.buildFullKey(task);

        RetrieverTask<Bitmap> retrieverTask = new RetrieverTask<>(task);
        retrieverTask.addSuccessListener(new ResultListener<Bitmap>() {
            @Override
            public void onResult(Bitmap result) {
                onTaskCompleted(key);
            }
        });

        retrieverTask.addFailureListener(new ResultListener<Throwable>() {
            @Override
            public void onResult(Throwable result) {
                onTaskCompleted(key);
            }
        });
        tasks.put(key, retrieverTask);
        return retrieverTask;
    }
}
