/*
 * Base for loader callbacks that turn finished loader data into a BucketResult off the main
 * thread. When a loader finishes, the subclass's buildResult runs on the RxJava io scheduler, and
 * the result is delivered on the Android main thread to the callback set by setCallback, if there
 * is one. Success, failure and completion are each logged with the task name, and success also
 * logs the times since the trigger and since construction.
 */
package app.loadtask;

import android.content.Context;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.util.AppLog;

import media.loader.BucketResult;

import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class LoaderTask<D> implements LoaderManager.LoaderCallbacks<D> {

    final Context context;
    /**
     * Taken at construction; both the load-finished log and formatElapsed measure from it.
     */
    final long startTime;
    Consumer<BucketResult> callback;

    LoaderTask(Context context) {
        this.context = context;
        startTime = System.currentTimeMillis();
    }

    abstract String getTaskName();

    abstract BucketResult buildResult(D loaderData);

    void runAsync(Callable<BucketResult> bucketCallable) {

        final String taskName = getTaskName();
        final long triggerTime = System.currentTimeMillis();
        // Each call replaces the stored Disposable with the new subscription.
        disposable = io.reactivex.Observable.fromCallable(bucketCallable)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        bucketResult -> onSuccess(taskName, triggerTime, bucketResult),
                        throwable -> onError(taskName, throwable),
                        () -> onComplete(taskName)
                );
    }

    private String formatElapsed(long triggerTime) {
        long now = System.currentTimeMillis();
        // The first number is the time since runAsync was called and the second the time since
        // construction: triggered 120 ms ago by a task built 900 ms ago gives "120 900".
        return String.format(Locale.ENGLISH, "%s %s", now - triggerTime, now - startTime);
    }

    io.reactivex.disposables.Disposable disposable;

    private void onSuccess(String taskName, long triggerTime, BucketResult result) {
        // Without a callback the result is only logged.
        if (callback != null) {
            callback.accept(result);
        }
        AppLog.error("LoaderImpl", taskName + " execute success, elapsedMs: "
                + formatElapsed(triggerTime) + ", " + result + ", " + this);
    }

    private void onError(String taskName, Throwable throwable) {
        AppLog.error("LoaderImpl", taskName + " execute exception, " + this + ", "
                + Log.getStackTraceString(throwable));
    }

    private void onComplete(String taskName) {
        AppLog.error("LoaderImpl", taskName + " execute complete, " + this);
    }

    private BucketResult computeResult(Object data) {
        @SuppressWarnings("unchecked")
        D loaderData = (D) data;
        return buildResult(loaderData);
    }

    @Override
    public void onLoadFinished(Loader<D> loader, D data) {
        final long finishTime = System.currentTimeMillis();
        AppLog.error("LoaderImpl", getTaskName() + " load finished, elapsedMs: " + (finishTime - startTime));

        // buildResult is wrapped in the Callable so the cursor walk runs on the io thread rather
        // than inside the loader callback.
        runAsync(() -> computeResult(data));
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    public LoaderTask<D> setCallback(Consumer<BucketResult> callback) {
        // Returns this so the call can be chained after the constructor.
        this.callback = callback;
        return this;
    }
}
