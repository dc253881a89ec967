/*
 * Fetches a list of pattern names off the main thread and reports back through two callbacks.
 * loadPatterns runs queryPatterns on the io scheduler and delivers the result to onPatternsLoaded
 * on the main thread. onStart receives true when the subscription begins. On error
 * onPatternsLoaded is not called; the throwable is only logged.
 */
package sticker;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PatternLoader {

    public void loadPatterns(final Context context, final androidx.core.util.Consumer<Boolean> onStart, final androidx.core.util.Consumer<List<String>> onPatternsLoaded) {
        Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                return queryPatterns(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable u) {
                // Runs while subscribing, on the calling thread, before any query result arrives.
                onStart.accept(true);
            }
        }).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(final List<String> catalogs) {
                onPatternsLoaded.accept(catalogs);
            }
        }, e -> {
            logFilterError(e);
        });
    }

    private static void logFilterError(Throwable throwable) {
        Logger.errorWithThrowable("PatternLoader", "filter error", throwable);
    }

    /**
     * Never returns null, which fromCallable would turn into an error.
     */
    private List<String> queryPatterns(Context context) {
        List<String> catalogs = new ArrayList<>();
        return catalogs;
    }


}
