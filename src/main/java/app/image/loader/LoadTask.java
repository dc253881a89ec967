/*
 * Runs a callable on the shared keyed executor through a FutureTask whose done hook turns the
 * outcome into a LoadResult and posts it to the main thread. There deliver stores the result and
 * calls the single onResult or onError callback, then every listener added through addOnSuccess or
 * addOnFailure. A listener added after the result is stored runs at once on the caller's thread.
 * cancel sets a flag that blocks any later delivery.
 */
package app.image.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.thumbnail.cache.KeyedExecutor;
import app.thumbnail.cache.ThreadPoolKeyedExecutor;

/**
 * A load of one model, run on the keyed executor; its result or error is handed to the
 * callbacks on the main thread.
 */
public class LoadTask<T> {
    public static final KeyedExecutor executor = new ThreadPoolKeyedExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Object model;
    private final List<ResultCallback<T>> successCallbacks = new ArrayList<>();
    private final List<ResultCallback<Throwable>> failureCallbacks = new ArrayList<>();
    private ResultCallback<T> onResult;
    private ResultCallback<Throwable> onError;
    private FutureTask<LoadResult<T>> future;
    private LoadResult<T> result;
    private volatile boolean cancelled;

    public LoadTask(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }

    public void setOnResult(ResultCallback<T> callback) {
        onResult = callback;
    }

    public void setOnError(ResultCallback<Throwable> callback) {
        onError = callback;
    }

    public LoadTask<T> execute(String key, Callable<LoadResult<T>> callable) {
        future = new FutureTask<LoadResult<T>>(callable) {
            @Override
            protected void done() {
                // A cancelled future has no result to read, so nothing is delivered.
                if (isCancelled()) {
                    return;
                }
                LoadResult<T> loadResult;
                try {
                    loadResult = get();
                } catch (Exception e) {
                    // An ExecutionException wraps what the callable threw, so its cause is
                    // reported; any other exception, such as an interrupt, is reported itself.
                    loadResult = new LoadResult<>(e.getCause() != null ? e.getCause() : e);
                }
                final LoadResult<T> finished = loadResult;
                mainHandler.post(() -> deliver(finished));
            }
        };
        executor.execute(key, future);
        return this;
    }

    private void deliver(LoadResult<T> loadResult) {
        // A cancel that lands after the post but before this runs still suppresses every callback.
        if (cancelled) {
            return;
        }
        List<ResultCallback<T>> successes;
        List<ResultCallback<Throwable>> failures;
        // Storing the result and copying the lists under the same lock as addOnSuccess and
        // addOnFailure means each listener is either in the copy or sees the stored result, never
        // both and never neither.
        synchronized (this) {
            result = loadResult;
            successes = new ArrayList<>(successCallbacks);
            failures = new ArrayList<>(failureCallbacks);
        }
        if (loadResult.isSuccess()) {
            if (onResult != null) {
                onResult.onResult(loadResult.getValue());
            }
            for (ResultCallback<T> callback : successes) {
                callback.onResult(loadResult.getValue());
            }
        } else {
            if (onError != null) {
                onError.onResult(loadResult.getError());
            }
            for (ResultCallback<Throwable> callback : failures) {
                callback.onResult(loadResult.getError());
            }
        }
    }

    public LoadTask<T> addOnSuccess(ResultCallback<T> callback) {
        LoadResult<T> finished;
        synchronized (this) {
            finished = result;
            // Once a result exists the listener is not kept; it is called below, outside the lock,
            // so it may call back into this task.
            if (finished == null) {
                successCallbacks.add(callback);
            }
        }
        // A success listener added after a failure is dropped without being called.
        if (finished != null && finished.isSuccess()) {
            callback.onResult(finished.getValue());
        }
        return this;
    }

    public LoadTask<T> addOnFailure(ResultCallback<Throwable> callback) {
        LoadResult<T> finished;
        synchronized (this) {
            finished = result;
            if (finished == null) {
                failureCallbacks.add(callback);
            }
        }
        if (finished != null && !finished.isSuccess()) {
            callback.onResult(finished.getError());
        }
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no future and this returns true; the flag still stops delivery
        // if execute runs later.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        // A cancelled task counts as done even while its callable may still be running.
        return cancelled || (future != null && future.isDone());
    }
}
