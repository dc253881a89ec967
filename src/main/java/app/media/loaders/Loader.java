/*
 * Base for loaders that take data from LoaderManager and turn it into a BucketResult in the
 * background. When loading finishes, onLoadFinished hands the data to loadAsync. loadAsync runs
 * the subclass's buildResult on the io scheduler and delivers the success, error or completion on
 * the main-thread scheduler. A success goes to the callback set through setCallback, if there is
 * one, and every outcome is logged under the subclass's taskName.
 */
package app.media.loaders;

import android.content.Context;
import android.util.Log;

import androidx.loader.app.LoaderManager;

import app.util.Logger;
import app.rx.android.MainThreadSchedulers;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import androidx.core.util.Consumer;

import media.loader.BucketResult;

import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.Callable;

public abstract class Loader<D> implements LoaderManager.LoaderCallbacks<D> {

  final Context context;

  Disposable disposable;

  /**
   * Set once at construction, so the total elapsed time in every log is measured from the loader's
   * creation.
   */
  final long startTimeMillis;

  Consumer<BucketResult> callback;

  Loader(Context context) {
    this.context = context;
    startTimeMillis = System.currentTimeMillis();
  }

  abstract BucketResult buildResult(D data);

  abstract String taskName();

  /**
   * Returns two millisecond spans separated by a space: time since beginTimeMillis, then time
   * since construction. For example, created at 400, begun at 1000 and now 1250 gives "250 850".
   */
  private String formatElapsed(long beginTimeMillis) {
    long nowTimeMillis = System.currentTimeMillis();
    return String.format(Locale.ENGLISH, "%s %s", (nowTimeMillis - beginTimeMillis),
        (nowTimeMillis - startTimeMillis));
  }

  private void onSuccess(String taskName, long beginTimeMillis, BucketResult result) {
    // With no callback set, the result is only logged, not delivered.
    if (callback != null) callback.accept(result);
    Logger.error(
        "LoaderImpl",
        taskName + " execute success, elapsedMs: " + formatElapsed(beginTimeMillis)
            + ", " + result + ", " + this);
  }

  private void onError(String taskName, Throwable throwable) {
    Logger.error("LoaderImpl", taskName + " execute exception, " + this + ", "
        + Log.getStackTraceString(throwable));
  }

  private void onComplete(String taskName) {
    Logger.error("LoaderImpl", taskName + " execute complete, " + this);
  }

  @SuppressWarnings("unchecked") private BucketResult convertUnchecked(Object data) {
    return buildResult((D) data);
  }

  @Override public void onLoadFinished(androidx.loader.content.Loader<D> loader, D data) {
    long beginTimeMillis = System.currentTimeMillis();
    Logger.error("LoaderImpl", taskName() + " load finished, elapsedMs: "
            + (beginTimeMillis - startTimeMillis));
    loadAsync(() -> convertUnchecked(data));
  }

  @Override public void onLoaderReset(androidx.loader.content.Loader<D> loader) {
  }

  void loadAsync(final Callable<BucketResult> callable) {
    final String taskName = taskName();
    final long beginTimeMillis = System.currentTimeMillis();
    // Each call replaces the stored disposable. A null from the callable ends in onError with a
    // NullPointerException, because fromCallable rejects null.
    disposable = Observable.fromCallable(callable)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadSchedulers.get())
        .subscribe(result -> onSuccess(taskName, beginTimeMillis, result), (error) -> onError(taskName,
            error), () -> onComplete(taskName));
  }

  public Loader<D> setCallback(Consumer<BucketResult> callback) {
    this.callback = callback;
    return this;
  }
}
