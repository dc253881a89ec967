/*
 * Runs a Callable once on RxJava's io scheduler and observes on the main thread. It logs, under
 * the given name, the subscription, the worker thread name, any failure and completion.
 */
package app.util2;

import app.util.AppLog;
import strings.StringDecoder;

import java.util.concurrent.Callable;

public class BackgroundTask {

  private static void logSubscribe(String name, io.reactivex.disposables.Disposable disposable) {
    AppLog.error(name, StringDecoder.decode("", ""));
  }

  private static void logFinished(String name) {
    AppLog.error(name, StringDecoder.decode("", ""));
  }

  /**
   * Fire-and-forget: the Disposable is not returned, so the caller cannot cancel the work. An
   * exception from callable is logged and turned into null. RxJava 2's fromCallable treats a null
   * result as an error, which reaches the printStackTrace handler. The success handler ignores the
   * value.
   */
  public static <T> void runInBackground(Callable<? extends T> callable, String name) {
    io.reactivex.Observable.fromCallable(new Callable<T>() {
      @Override
      public T call() {
        AppLog.error(name, StringDecoder.decode("", "") + Thread.currentThread().getName());
        try {
          return callable.call();
        } catch (Exception e) {
          e.printStackTrace();
          AppLog.error(name, StringDecoder.decode("", "") + e.getMessage());
          return null;
        }
      }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> logSubscribe(name, disposable)).doFinally(() -> logFinished(name)).subscribe(result -> { }, throwable -> throwable.printStackTrace());
  }
}
