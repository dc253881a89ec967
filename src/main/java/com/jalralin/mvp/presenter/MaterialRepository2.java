/*
 * Keeps one shared in-memory cache of resource groups and answers requests for groups or items
 * from it, loading groups through RxJava only while the cache is empty. A load fetches on the io
 * scheduler and delivers on the Android main thread, where the result is cached before the
 * caller's callback runs. A non-null fetchConsumer gets true when the load is subscribed and false
 * once it completes.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import app.util.AppLog;

import com.jalralin.instashot.entity.ResourceGroup;
import com.jalralin.instashot.entity.ResourceItem;

import listeners.PlaybackListener;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class MaterialRepository2 {
    private final String logTag = StringDecoder.decode("", "");
    public static final MaterialRepository2 instance = new MaterialRepository2();
    private final List<ResourceGroup> categories = new ArrayList<>();
    private final List<PlaybackListener> listeners = new ArrayList<>();

    private MaterialRepository2() {
    }

    /**
     * Collects the items of every group whose name equals one of the names, in the order of names
     * and then of groups. For example, names {a, b} against groups [b(x), a(y, z)] give [y, z, x].
     * A repeated name, or two groups sharing a name, adds the same items again.
     */
    private List<ResourceItem> getItemsByNames(String[] names) {
        List<ResourceItem> filtered = new ArrayList<>();
        for (String name : names) {
            for (int i = 0; i < categories.size(); i++) {
                ResourceGroup group = categories.get(i);
                if (TextUtils.equals(name, group.name)) {
                    filtered.addAll(group.items);
                }
            }
        }

        return filtered;
    }

    private List<ResourceGroup> fetchCategories(Context context) {
        return readCategories(context);
    }

    private void onRequested(Consumer<Boolean> callback, Disposable d) {
        if (callback != null) {
            callback.accept(true);
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    /**
     * The cache is filled before the callback because getItems' callback reads the cache rather
     * than its argument.
     */
    private void onCategoriesLoaded(Consumer<List<ResourceGroup>> callback, List<ResourceGroup> result) {
        cacheCategories(result);
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * On error, neither callback nor fetchConsumer is called, so a consumer that got true receives
     * no closing false.
     */
    private void onLoadError(Throwable throwable) {
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), throwable);
    }

    /**
     * fromCallable emits one list and then completes, so fetchConsumer sees true, then the data
     * callback runs, then fetchConsumer sees false.
     */
    private void onCompleted(Consumer<Boolean> callback) {
        if (callback != null) {
            callback.accept(false);
        }
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }

    private void dispatchItems(Consumer<List<ResourceItem>> callback, String[] names) {
        if (callback != null) {
            List<ResourceItem> items = getItemsByNames(names);
            callback.accept(items);
        }
    }

    private List<ResourceGroup> readCategories(Context context) {
        return new ArrayList<>();
    }

    private void loadCategories(Context context,Consumer<Boolean> fetchConsumer,
                                Consumer<List<ResourceGroup>> callback) {
        Observable.fromCallable(() -> fetchCategories(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((Disposable d) -> onRequested(fetchConsumer, d))
                .subscribe((List<ResourceGroup> e) -> onCategoriesLoaded(callback, e),
                        (Throwable throwable) -> onLoadError(throwable),
                        () -> onCompleted(fetchConsumer));
    }

    /**
     * A null result keeps the old cache; otherwise the contents are replaced in place, so the
     * final field keeps the same list object.
     */
    private void cacheCategories(List<ResourceGroup> categories) {
        if (categories == null) {
            return;
        }
        this.categories.clear();
        this.categories.addAll(categories);
    }

    public void addListener(PlaybackListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * A non-empty cache answers synchronously with a copy, so callers can't change the cache
     * through it, and callback must be non-null on this path. An empty cache, including one loaded
     * with no groups, starts a new load on every call.
     */
    public void getCategories(Context context, Consumer<Boolean> fetchConsumer,
                              Consumer<List<ResourceGroup>> callback) {
        if (categories.size() > 0) {
            callback.accept(new ArrayList<>(categories));
            return;
        }

        loadCategories(context, fetchConsumer, callback);
    }

    public void getItems(Context context, Consumer<Boolean> fetchConsumer,
                         Consumer<List<ResourceItem>> itemsConsumer, String[] names) {
        if (categories.size() > 0) {
            dispatchItems(itemsConsumer, names);
            return;
        }

        loadCategories(context, fetchConsumer, new Consumer<List<ResourceGroup>>() {
            @Override
            public void accept(List<ResourceGroup> resourceGroups) {
                dispatchItems(itemsConsumer, names);
            }
        });
    }

    /**
     * Null is ignored, and ArrayList.remove drops only the first occurrence, so a listener added
     * twice must be removed twice.
     */
    public void removeListener(PlaybackListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
