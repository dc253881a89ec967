/*
 * Keeps one shared, in-memory list of ImageData and hands it to callers through callbacks.
 * fetchItems delivers the cached list straight away when it has entries; otherwise it loads on an
 * RxJava io thread and observes the result on the Android main thread. The loaded data replaces
 * the cache, and the caller then gets the cached list itself. A separate Boolean callback is told
 * TRUE when the load subscribes and FALSE when the stream completes.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.core.util.Consumer;

import com.jalralin.instashot.entity.ImageData;
import com.google.gson.Gson;

import app.util.AppLog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import strings.StringDecoder;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton reached through INSTANCE; the private constructor stops other instances, so every
 * caller shares the one cached list.
 */
public class MaterialRepository {
    public static final MaterialRepository INSTANCE = new MaterialRepository();
    private final String logTag = StringDecoder.decode("", "");
    private final Gson gson = new Gson();
    /**
     * Cache filled by replaceItems and passed by reference to callers by deliverItems, so callers
     * see later replacements.
     */
    private final List<ImageData> items = new ArrayList<>();
    private MaterialRepository() {
    }

    /**
     * Runs inside fromCallable on the io scheduler, so it must not touch views; it returns
     * whatever createEmptyList builds.
     */
    private List<ImageData> loadItems(Context context) {
        return createEmptyList(context);
    }

    /**
     * Called from doOnSubscribe, so the TRUE signal fires once at subscription, before loadItems
     * runs.
     */
    private void onLoadComplete(Consumer<Boolean> loadCallback, Disposable d) {
        if (loadCallback != null) {
            loadCallback.accept(Boolean.TRUE);
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Runs on the main thread because of observeOn; the cache is replaced before the callback, so
     * a callback that reads the cache sees the new data.
     */
    private void onItemsLoaded(Consumer<List<ImageData>> itemsCallback, List<ImageData> data) {
        replaceItems(data);
        if (itemsCallback != null) {
            itemsCallback.accept(data);
        }
    }

    private void onLoadError(Throwable throwable) {
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
    }

    /**
     * Wired as the onComplete handler, so it runs after a successful emission and reports FALSE.
     */
    private void onLoadFailed(Consumer<Boolean> loadCallback) {
        if (loadCallback != null) {
            loadCallback.accept(Boolean.FALSE);
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    private void deliverItems(Consumer<List<ImageData>> itemsCallback) {
        if (itemsCallback != null) {
            itemsCallback.accept(items);
        }
    }

    private List<ImageData> createEmptyList(Context context) {
        return new ArrayList<>();
    }

    private void loadAsync(Context context, Consumer<Boolean> loadCallback,
    Consumer<List<ImageData>> itemsCallback) {
        Observable.fromCallable(() -> loadItems(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> onLoadComplete(loadCallback, d))
                .subscribe(data -> onItemsLoaded(itemsCallback, data),
                        throwable -> onLoadError(throwable),
                        () -> onLoadFailed(loadCallback));
    }
    private void replaceItems(List<ImageData> data) {
        // A null result leaves the previous cache untouched rather than clearing it.
        if (data == null) return;

        items.clear();
        items.addAll(data);
    }

    public void fetchItems(Context context, Consumer<Boolean> loadCallback,
    Consumer<List<ImageData>> itemsCallback) {
        // A non-empty cache skips loading; an empty one starts a new load on every call.
        if (items.size() > 0) {
            deliverItems(itemsCallback);
        } else {
            // The wrapper drops the loaded list and delivers the cache, which onItemsLoaded has
            // already refreshed.
            loadAsync(context, loadCallback, new Consumer<List<ImageData>>() {
                @Override
                public void accept(List<ImageData> data) {
                    deliverItems(itemsCallback);
                }
            });
        }
    }

}
