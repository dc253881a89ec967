/*
 * Loads a list of MaskItem records on a background thread, then serves that list from a cache to
 * later callers. getMaskItems returns the cached list straight away when it has entries. Otherwise
 * preCacheAsync runs loadMaskItems on the io scheduler, stores the result with setItems on the
 * main thread, and only then notifies the caller. The pre-cache consumer receives true when the
 * load is subscribed and false when it completes. All callers share one instance, so they all see
 * the same cache.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import app.util.Logger;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MaskItemLoader {
    private final String tag = "MaskItemLoader";
    /**
     * Consumers receive this list object itself, not a copy, so a later setItems clears and
     * refills what they hold.
     */
    private final List<MaskItem> items = new ArrayList<>();

    public void getMaskItems(Context context, androidx.core.util.Consumer<Boolean> preCacheConsumer, androidx.core.util.Consumer<List<MaskItem>> itemsConsumer) {
        // The test is on size alone, so any call made while the cache is still empty starts
        // another load.
        if (items.size() > 0) {
            notifyItems(itemsConsumer);
        } else {
            preCacheAsync(context, preCacheConsumer, new androidx.core.util.Consumer<List<MaskItem>>() {
                @Override
                public void accept(List<MaskItem> items) {
                    // The loaded list passed in is not used here: onPreCacheSuccess has already
                    // copied it into the field, and notifyItems passes on the field.
                    notifyItems(itemsConsumer);
                }
            });
        }
    }

    private List<MaskItem> loadMaskItems(Context context) {
        // The result is the new empty list from createEmptyItemList.
        return createEmptyItemList(context);
    }

    private List<MaskItem> createEmptyItemList(Context context) {
        return new ArrayList<>();
    }

    private void preCacheAsync(Context context, androidx.core.util.Consumer<Boolean> preCacheConsumer, androidx.core.util.Consumer<List<MaskItem>> itemsConsumer) {
        // doOnSubscribe fires on the calling thread as soon as subscribe runs, before the callable
        // starts. Success and completion arrive on the main thread. An error is only logged, so
        // the pre-cache consumer receives false only after a successful completion.
        Observable.fromCallable(() -> loadMaskItems(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onPreCacheStart(preCacheConsumer, disposable))
                .subscribe(items -> onPreCacheSuccess(itemsConsumer, items), throwable -> onPreCacheError(throwable), () -> onPreCacheComplete(preCacheConsumer));
    }

    private void onPreCacheStart(androidx.core.util.Consumer<Boolean> preCacheConsumer, Disposable disposable) {
        if (preCacheConsumer != null) {
            preCacheConsumer.accept(true);
        }
        Logger.error(tag, "pre cache color start");
    }

    private void onPreCacheSuccess(androidx.core.util.Consumer<List<MaskItem>> consumer, List<MaskItem> items) {
        setItems(items);
        if (consumer != null) {
            consumer.accept(items);
        }
    }

    private void onPreCacheError(Throwable throwable) {
        Logger.errorWithThrowable(tag, "pre cache exception", throwable);
    }

    private void onPreCacheComplete(androidx.core.util.Consumer<Boolean> preCacheConsumer) {
        if (preCacheConsumer != null) {
            preCacheConsumer.accept(false);
        }
        Logger.error(tag, "pre cache finished");
    }

    private void setItems(List<MaskItem> targetItems) {
        // A null result leaves the existing cache as it was.
        if (targetItems == null) {
            return;
        }

        items.clear();
        items.addAll(targetItems);
    }

    private void notifyItems(androidx.core.util.Consumer<List<MaskItem>> itemsConsumer) {
        if (itemsConsumer != null) {
            itemsConsumer.accept(items);
        }
    }

    public static class MaskItem {
        @SerializedName("icon")
        public String icon;
        @SerializedName("bottom")
        public String bottom;
        @SerializedName("top")
        public String top;
        @SerializedName("right")
        public String right;
        @SerializedName("bottom_left")
        public String bottomLeft;
        @SerializedName("center")
        public String center;
        @SerializedName("type")
        public int type;
    }

    public static final MaskItemLoader instance = new MaskItemLoader();

    private MaskItemLoader() {

    }
}
