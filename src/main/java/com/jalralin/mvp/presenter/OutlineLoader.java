/*
 * Loads a list of Outline entries, caches it in a process-wide singleton, and hands it to callers
 * through RxJava consumers. getOutlines answers from the cache when it holds anything. Otherwise
 * preCacheOutlines runs the load on the io scheduler, switches to the main thread, fills the cache
 * and then notifies the caller. The cacheBack consumer receives true when the load is subscribed
 * and false when it completes. The data consumer always receives the cached list object itself,
 * not a copy.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.rx.android.MainThreadSchedulers;
import app.util.Logger;

import io.reactivex.Observable;

import com.jalralin.instashot.entity.Outline;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OutlineLoader {

    private OutlineLoader() {
    }

    public static final OutlineLoader INSTANCE = new OutlineLoader();

    private final String mTag = "OutlineLoader";
    private final Gson mGson = new Gson();
    /**
     * Shared cache, written only by cacheOutlines; while it is empty, every getOutlines call
     * starts a new load.
     */
    private final List<Outline> mOutlines = new ArrayList<>();

    private List<Outline> loadOutlines(Context context) {
        return createOutlineList(context);
    }

    /**
     * Runs as soon as the chain is subscribed, before the callable loads anything; the Disposable
     * is not used.
     */
    private void onPreCacheStart(Consumer<Boolean> cacheBack, Disposable disposable) throws Exception {
        if (cacheBack != null) {
            cacheBack.accept(true);
        }
        Logger.error(mTag, "pre cache Outline start");
    }

    /**
     * Runs on the main thread because of observeOn, so the cache is written there and is filled
     * before the consumer sees it.
     */
    private void onPreCacheSuccess(Consumer<List<Outline>> consumer, List<Outline> outlines) throws Exception {
        cacheOutlines(outlines);
        if (consumer != null) {
            consumer.accept(outlines);
        }
    }

    /**
     * Only logs: after an error neither onPreCacheFinish nor the data consumer runs, so cacheBack
     * never receives false for a failed load.
     */
    private void onPreCacheError(Throwable throwable) {
        Logger.warnWithThrowable(mTag, "pre cache Outline exception", throwable);
    }

    private void onPreCacheFinish(Consumer<Boolean> cacheBack) throws Exception {
        if (cacheBack != null) {
            cacheBack.accept(false);
        }
        Logger.error(mTag, "pre cache Outline finished");
    }

    private void notifyOutlines(Consumer<List<Outline>> consumer) throws Exception {
        if (consumer != null) {
            consumer.accept(mOutlines);
        }
    }

    private List<Outline> createOutlineList(Context context) {
        return new ArrayList<>();
    }

    private void preCacheOutlines(Context context, Consumer<Boolean> cacheBack, Consumer<List<Outline>> consumer) {
        Observable.fromCallable(() -> OutlineLoader.this.loadOutlines(context))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(disposable -> OutlineLoader.this.onPreCacheStart(cacheBack, disposable))
                .subscribe((outlines) -> OutlineLoader.this.onPreCacheSuccess(consumer, outlines),
                        (throwable) -> OutlineLoader.this.onPreCacheError(throwable),
                        () -> OutlineLoader.this.onPreCacheFinish(cacheBack));
    }

    private void cacheOutlines(List<Outline> outlines) {
        // A null list leaves the previous cache contents in place.
        if (outlines == null) {
            return;
        }
        mOutlines.clear();
        mOutlines.addAll(outlines);
    }

    public void getOutlines(Context context, Consumer<Boolean> cacheBack,
                            final Consumer<List<Outline>> consumer) {
        // The cached path answers synchronously on the calling thread, and a checked exception
        // from the consumer is rethrown wrapped in a RuntimeException.
        if (mOutlines.size() > 0) {
            try {
                notifyOutlines(consumer);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // The wrapper ignores the list it is given and calls notifyOutlines, so the caller's
            // consumer gets mOutlines after onPreCacheSuccess has refilled it.
            preCacheOutlines(context, cacheBack, new Consumer<List<Outline>>() {
                @Override
                public void accept(List<Outline> outlines) throws Exception {
                    notifyOutlines(consumer);
                }
            });
        }
    }
}
