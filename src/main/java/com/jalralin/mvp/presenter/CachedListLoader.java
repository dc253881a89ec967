/*
 * Keeps one shared in-memory list of PlaybackSource items and hands it to callers, loading it in
 * the background only while the list is empty. loadItems delivers the cached list at once when it
 * has entries. Otherwise loadAsync runs fetchItems on the io scheduler and switches to the main
 * thread. onItemsLoaded then stores the result through updateCache, and the callback receives the
 * cached list itself, not the fetched one. The internet-state callback gets true when the load
 * subscribes and false when the stream completes. Load errors are only logged.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import androidx.core.util.Consumer;

import com.jalralin.instashot.entity.PlaybackSource;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import static strings.StringDecoder.decode;

// Static singleton
public class CachedListLoader {

    /**
     * The only instance, since the constructor is private; its cache is shared by every caller.
     */
    public static final CachedListLoader INSTANCE = new CachedListLoader();

    private final String logTag = decode("", "");
    /**
     * Cache filled only by updateCache; an empty list makes loadItems fetch again.
     */
    private final List<PlaybackSource> items = new ArrayList<>();

    private CachedListLoader() {}

    private List<PlaybackSource> fetchItems(Context context) {
        List<PlaybackSource> result = createEmptyList(context);
        return result;
    }

    private List<PlaybackSource> createEmptyList(Context context) {
        return new ArrayList<>();
    }

    /**
     * A null result leaves the previous cache untouched. Otherwise the contents are replaced in
     * place, so the final field keeps the same list object that notifyCached hands out.
     */
    private void updateCache(List<PlaybackSource> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * The load path ignores the fetched list passed to its inner consumer and calls notifyCached,
     * so both branches hand out the same cached list.
     */
    public void loadItems(Context context, Consumer<Boolean> internetStateCallback, Consumer<List<PlaybackSource>> callback) {
        if (items.size() > 0) {
            notifyCached(callback);
        } else {
            loadAsync(context, internetStateCallback, new Consumer<List<PlaybackSource>>() {
                @Override
                public void accept(List<PlaybackSource> playbackSources) {
                    notifyCached(callback);
                }
            });
        }
    }

    private void loadAsync(Context context, Consumer<Boolean> callback,
                           Consumer<List<PlaybackSource>> onCachedCallback) {
        // fromCallable emits the single list returned by fetchItems, which builds it with
        // createEmptyList. onNext stores it, and onComplete follows a successful emission.
        Observable.fromCallable(() -> fetchItems(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> notifySuccess(callback, disposable))
                .subscribe(items -> onItemsLoaded(onCachedCallback, items),
                        throwable -> onLoadError(throwable),
                        () -> notifyFailure(callback));
    }

    private void onItemsLoaded(Consumer<List<PlaybackSource>> callback,
                               List<PlaybackSource> items) {
        updateCache(items);
        if (callback != null) {
            callback.accept(items);
        }
    }

    private void onLoadError(Throwable throwable) {
        AppLog.errorWithStack(logTag, decode("", ""), throwable);
    }

    private void notifySuccess(Consumer<Boolean> callback, Disposable disposable) {
        if (callback != null) {
            callback.accept(true);
        }
        AppLog.error(logTag, decode("", ""));
    }

    private void notifyFailure(Consumer<Boolean> callback) {
        if (callback != null) {
            callback.accept(false);
        }
        AppLog.error(logTag, decode("", ""));
    }

    /**
     * Passes the live cache list, so later updateCache calls change what the receiver holds.
     */
    private void notifyCached(Consumer<List<PlaybackSource>> callback) {
        if (callback != null) {
            callback.accept(items);
        }
    }

}
