/*
 * Keeps one shared cache of menu entries and hands it to callers, loading it in the background
 * only while the cache is empty. requestItems either delivers the cached list at once or starts
 * loadAsync, which builds the list on the io scheduler and switches back to the main thread for
 * the callbacks. The loaded list replaces the cache before the caller's list callback runs, so
 * that callback reads the refreshed cache. The loading callback gets TRUE when the load is
 * subscribed and FALSE when it completes, while an error is only logged.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.core.util.Consumer;

import app.rx.android.MainThreadSchedulers;
import app.util.AppLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

import com.google.gson.annotations.SerializedName;

public class MenuItemPresenter  {
    public static final MenuItemPresenter INSTANCE = new MenuItemPresenter();
    private final String TAG = StringDecoder.decode("", "");
    /**
     * Filled by replaceItems; whether it is empty decides if requestItems starts a load.
     */
    private final List<MenuItem2> items = new ArrayList<>();

    private MenuItemPresenter() {
    }

    private List<MenuItem2> fetchItems(Context context) {
        return createItems(context);
    }

    private void notifyLoaded(Consumer loadingCallback, Disposable disposable) {
        if (loadingCallback != null) {
            loadingCallback.accept(Boolean.TRUE);
        }
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    private void onItemsLoaded(Consumer listCallback, List list) {
        replaceItems(list);
        if (listCallback != null) {
            listCallback.accept(list);
        }
    }

    private void onLoadError(Throwable throwable) {
        AppLog.errorWithStack(TAG, StringDecoder.decode("", ""), throwable);
    }

    private void notifyFailed(Consumer loadingCallback) {
        if (loadingCallback != null) {
            loadingCallback.accept(Boolean.FALSE);
        }
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Passes the cache list itself, not a copy, so a later replaceItems call changes the list the
     * caller holds.
     */
    private void deliverItems(Consumer<List<MenuItem2>> listCallback) {
        if (listCallback != null) {
            listCallback.accept(items);
        }
    }

    /**
     * Returns a new empty list, so after a completed load the cache stays empty and the next
     * requestItems call loads again.
     */
    private List<MenuItem2> createItems(Context context) {
        return new ArrayList<>();
    }

    private void loadAsync(Context context, Consumer<Boolean> loadingCallback, Consumer<List<MenuItem2>> listCallback) {

        // fromCallable emits one list and then completes, so onItemsLoaded runs before
        // notifyFailed; if the callable throws, neither runs and only onLoadError logs it.
        Observable.fromCallable(() -> fetchItems(context))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(disposable -> notifyLoaded(loadingCallback, disposable))
                .subscribe(list -> onItemsLoaded(listCallback, list),
                        throwable -> onLoadError(throwable),
                        () -> notifyFailed(loadingCallback));
    }

    private void replaceItems(List<MenuItem2> list) {
        // A null list leaves the existing cache unchanged.
        if (list == null) {
            return;
        }
        items.clear();
        items.addAll(list);
    }

    public void requestItems(Context context, Consumer<Boolean> loadingCallback, Consumer<List<MenuItem2>> listCallback) {
        // A non-empty cache is served synchronously, and the loading callback is not called.
        if (items.size() > 0) {
            deliverItems(listCallback);
        } else {
            // The wrapper ignores the emitted list and delivers the cache, which replaceItems has
            // just refilled from that list.
            loadAsync(context, loadingCallback, new Consumer<List<MenuItem2>>() {
                @Override
                public void accept(List<MenuItem2> list) {
                    deliverItems(listCallback);
                }
            });
        }
    }


    /**
     * Plain data holder whose fields Gson maps to the JSON keys named in SerializedName.
     */
    public static class MenuItem2 {
        @SerializedName("type")
        public int type;

        @SerializedName("icon")
        public String icon;

        @SerializedName("center")
        public String center;

        @SerializedName("right")
        public String right;

        @SerializedName("top")
        public String top;

        @SerializedName("bottom")
        public String bottom;

        @SerializedName("bottom_left")
        public String bottomLeft;
    }
}
