/*
 * Loads a list of strings off the main thread with RxJava. The work runs on the io scheduler, and
 * the result comes back on the main thread. The caller's two callbacks receive a loading signal
 * and the finished list.
 */
package app.graphics.presenter;

import android.content.Context;

import app.util.AppLog;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import scheduler.MainThreadSchedulers;

import strings.StringDecoder;

public class ItemListLoader {
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Logs with the stack trace under this class's tag. This is the only error path of
     * loadItemList.
     */
    private static void logError(Throwable throwable) {
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }

    private List<String> loadItems(Context context) {
        List<String> result = new ArrayList<>();
        return result;
    }

    /**
     * loadingHandler gets true when the subscription starts. completionHandler gets the list on
     * the main thread. Errors are only logged, so completionHandler is not called when loading
     * fails.
     */
    public void loadItemList(Context context, androidx.core.util.Consumer<Boolean> loadingHandler, androidx.core.util.Consumer<List<String>> completionHandler) {
        Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return loadItems(context);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        loadingHandler.accept(true);
                    }
                })
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> result) {
                        completionHandler.accept(result);
                    }
                }, e->{
                    logError(e);
                });
    }
}
