/*
 * Wraps a FutureTask that runs a Callable producing a TaskResult, submits it to the shared CACHE
 * under a key, and relays the outcome to listeners on the main thread. When the inner task
 * finishes without being cancelled, its done hook stores the result once and posts a runnable that
 * calls either the success listeners with the value or the failure listeners with the exception.
 * The Future methods all delegate to the inner task, so startLoad must run before cancel, get,
 * isDone or isCancelled.
 */
package retriever;

import android.os.Handler;
import android.os.Looper;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import app.cache.MemoryTaskCache;
import app.cache.TaskCache;

/**
 * A Future for a retrieval result. Success and failure listeners can be attached to the task;
 * they are notified on the main thread once the result is set.
 */
public class RetrieverTask<T> implements Future<TaskResult<T>> {

    private static final int CORE_POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 5);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    private static final int QUEUE_CAPACITY = MAX_POOL_SIZE * 3;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "RetrieverTask # " + threadCount.getAndIncrement());
        }
    };

    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<>();

    /**
     * Shared by all RetrieverTask instances; startLoad submits each inner task to it under the
     * caller's key.
     */
    public static final TaskCache CACHE = new MemoryTaskCache();

    /**
     * Null until startLoad; every Future method dereferences it.
     */
    private FutureTask<TaskResult<T>> loadTask;

    /**
     * Insertion-ordered sets, so listeners run in the order added, and adding the same listener
     * twice keeps one entry.
     */
    private final Set<ResultListener<T>> successListeners = new LinkedHashSet<>(1);
    private final Set<ResultListener<Throwable>> failureListeners = new LinkedHashSet<>(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written on the thread that completes the FutureTask and read on the
     * main thread and in the add methods.
     */
    private volatile TaskResult<T> result = null;
    private final Object tag;

    public RetrieverTask(Object tag) {
        this.tag = tag;
    }


    /**
     * done runs on the thread that completed or cancelled the task, and turns the outcome into a
     * TaskResult for setResult.
     */
    private class CallableFutureTask extends FutureTask<TaskResult<T>> {
        CallableFutureTask(Callable<TaskResult<T>> callable) {
            super(callable);
        }

        @Override
        protected void done() {
            // A cancelled task sets no result, so no listener hears about a cancel.
            if (isCancelled()) {
                return;
            }

            try {
                // get() does not block here because done runs only after completion; an
                // ExecutionException is stored as the exception itself, not its cause.
                setResult(get());
            } catch (InterruptedException | ExecutionException e) {
                setResult(new TaskResult<>(e));
            }
        }
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return loadTask.cancel(mayInterruptIfRunning);
    }

    /**
     * Add a task failure listener. It is called at once if the task has already failed.
     */
    public synchronized RetrieverTask<T> addFailureListener(ResultListener<Throwable> listener) {
        // The immediate call runs on the caller's thread, not the main thread, and the listener is
        // still registered afterwards.
        if (result != null && result.getException() != null) {
            listener.onResult(result.getException());
        }
        failureListeners.add(listener);
        return this;
    }

    /**
     * Add a task success listener. It is called at once if the task has already succeeded.
     */
    public synchronized RetrieverTask<T> addSuccessListener(ResultListener<T> listener) {
        // A stored result whose value is null does not count as success here.
        if (result != null && result.getValue() != null) {
            listener.onResult(result.getValue());
        }
        successListeners.add(listener);
        return this;
    }

    public synchronized RetrieverTask<T> startLoad(String key, Callable<TaskResult<T>> loadable) {
        // Later calls are ignored, so the key and callable of the first call win.
        if (loadTask == null) {
            loadTask = new CallableFutureTask(loadable);
            CACHE.submit(key, loadTask);
        }
        return this;
    }

    @Override
    public boolean isCancelled() {
        return loadTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return loadTask.isDone();
    }

    @Override
    public TaskResult<T> get() throws InterruptedException, ExecutionException {
        return loadTask.get();
    }

    @Override
    public TaskResult<T> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return loadTask.get(timeout, unit);
    }

    private void setResult(TaskResult<T> result) {
        // A second call throws, so the result never changes once listeners may have seen it.
        if (this.result != null) {
            throw new IllegalStateException("A task may only be set once.");
        }
        this.result = result;
        dispatchResult();
    }

    private void dispatchResult() {
        // Dispatch goes through the main looper, whichever thread finished the task.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    return;
                }

                final TaskResult<T> result = RetrieverTask.this.result;
                // A null value is treated as failure, so a TaskResult with neither value nor
                // exception reaches the failure listeners with a null Throwable.
                if (result.getValue() != null) {
                    notifySuccess(result.getValue());
                } else {
                    notifyFailure(result.getException());
                }
            }
        });
    }

    private synchronized void notifySuccess(T result) {
        // Copies the set so a listener that registers another listener during the callback does
        // not disturb the iteration.
        List<ResultListener<T>> clone = new ArrayList<>(successListeners);

        for (ResultListener<T> listener : clone) {
            listener.onResult(result);
        }
    }

    private synchronized void notifyFailure(Throwable throwable) {
        List<ResultListener<Throwable>> clone = new ArrayList<>(failureListeners);

        // With no failure listener registered, the error is logged rather than passed on.
        if (clone.isEmpty()) {
            Logger.errorWithThrowable("RetrieverTask", "Retriever encountered an error but no failure listener was added:", throwable);
            return;
        }
        for (ResultListener<Throwable> listener : clone) {
            listener.onResult(throwable);
        }
    }

    public Object getTag() {
        return tag;
    }
}
