/*
 * Runs a callable on the RxJava io scheduler, ignores its result and observes on the Android main
 * thread. The thread name, any exception and the start and end of the run are logged under the
 * caller's tag. Exceptions thrown by the callable are caught inside the wrapper, so they never
 * reach the subscriber as such.
 */
package app.util3;

import app.util.Logger;

import java.util.concurrent.Callable;

public class BackgroundRunner {
    private static void logReleaseStart(String tag, io.reactivex.disposables.Disposable d) {
        Logger.error(tag, "Release started");
    }
    private static void logReleaseComplete(String tag) {
        Logger.error(tag, "Release completed");
    }
    public static <T> void runInBackground(Callable<? extends T> callable, String tag) {
        io.reactivex.Observable.fromCallable(
                new Callable<T>() {
                    @Override
                    public T call() {
                        Logger.error(tag, "Release in Thread: " + Thread.currentThread().getName());
                        try {
                            return callable.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error(tag, "Release in Thread exception: " + e.getMessage());
                        }
                        // Reached when the callable threw. RxJava 2 treats a null from
                        // fromCallable as an error, so the subscriber's error consumer also logs
                        // this case.
                        return null;
                    }
                }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> logReleaseStart(tag, d))
                .doFinally(() -> logReleaseComplete(tag))
                .subscribe(result -> { }, throwable -> Logger.error(tag, "Release in Thread exception: " + throwable.getMessage()));
    }
}
