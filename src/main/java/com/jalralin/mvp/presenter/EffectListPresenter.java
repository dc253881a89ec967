/*
 * Loads sticker categories in the background, caches them split into main and extra groups, and
 * gives callers the group they ask for, filtered by a type mask. loadItems answers from the cache
 * on the calling thread when the requested group is non-empty. Otherwise loadAndDispatch fetches
 * on an io thread and reports loading through boolCallback. On the main thread, splitItems then
 * refills the caches before the group is filtered and delivered. All callers share the caches
 * through the single INSTANCE.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import androidx.core.util.Consumer;
import app.util.AppLog;
import category.CategoryFilter;
import com.jalralin.instashot.entity.StickerCategory;
import com.google.gson.Gson;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectListPresenter {
    public static final EffectListPresenter INSTANCE = new EffectListPresenter();

    private final String tag = StringDecoder.decode("", "");
    private final Gson gson = new Gson();
    /**
     * Holds the list from the last load as passed in; the two group lists hold copy() results
     * instead.
     */
    private final List<StickerCategory> cachedItems = new ArrayList();
    private final List<StickerCategory> mainItems = new ArrayList();
    private final List<StickerCategory> extraItems = new ArrayList();

    private EffectListPresenter() {
    }

    private static void acceptFalse(Consumer consumer) {
        if (consumer != null) {
            consumer.accept(false);
        }
    }

    private static void acceptTrue(Consumer consumer, Disposable disposable) {
        if (consumer != null) {
            consumer.accept(true);
        }
    }

    /**
     * The loaded list passed in is ignored; filtering reads extraItems, which onItemsLoaded has
     * already refilled by calling splitItems before this callback.
     */
    private void dispatchExtraItems(Consumer boolCallback, int maskType, List value) {
        filterExtraItems(boolCallback, maskType);
    }

    private void dispatchMainItems(Consumer boolCallback, int maskType, List value) {
        filterMainItems(boolCallback, maskType);
    }

    private List fetchItems(Context context) {
        return newItemList(context);
    }

    /**
     * A null consumer skips the work. A category is kept when its types contain 0 or the requested
     * mask: with mask 2, types [0] and [2, 5] pass and [1] does not. An empty result is still
     * delivered.
     */
    private void filterExtraItems(Consumer<List<StickerCategory>> boolCallback, int maskType) {
        List filtered;
        if (boolCallback == null) {
            return;
        }
        filtered = new ArrayList();
        Iterator iterator = extraItems.iterator();
        while (iterator.hasNext()) {
            StickerCategory category;
            category = (StickerCategory) iterator.next();
            if ((category.types.contains(0)) || category.types.contains(maskType)) {
                filtered.add(category);
            }
        }
        boolCallback.accept(filtered);
    }

    private void filterMainItems(Consumer<List<StickerCategory>> boolCallback, int maskType) {
        List filtered;
        if (boolCallback == null) {
            return;
        }
        filtered = new ArrayList();
        Iterator iterator = mainItems.iterator();
        while (iterator.hasNext()) {
            StickerCategory category;
            category = (StickerCategory) iterator.next();
            if ((category.types.contains(0)) || category.types.contains(maskType)) {
                filtered.add(category);
            }
        }
        boolCallback.accept(filtered);
    }

    private List<StickerCategory> newItemList(Context context) {
        return new ArrayList();
    }

    private void onItemsLoaded(Consumer boolCallback, List value) {
        splitItems(value);
        if (boolCallback != null) {
            boolCallback.accept(value);
        }
    }
    private void loadAndDispatch(Context context, Consumer boolCallback, Consumer consumer) {
        // boolCallback gets true on subscribe and false on completion; an error is only logged, so
        // no false follows it. Results reach the consumer on the main thread.
        Observable.fromCallable(() -> fetchItems(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> acceptTrue(boolCallback, disposable))
                .subscribe(value -> onItemsLoaded(consumer, value),
                        throwable -> onLoadError(throwable),
                        () -> acceptFalse(boolCallback));
    }

    private void onLoadError(Throwable throwable) {
        AppLog.errorWithStack(tag, StringDecoder.decode("", ""), throwable);
    }

    private void splitItems(List<StickerCategory> list) {
        // A null list leaves the previous caches untouched; null entries inside a list are skipped
        // below.
        if (list == null) {
            return;
        }
        cachedItems.clear();
        cachedItems.addAll(list);
        mainItems.clear();
        extraItems.clear();
        for (StickerCategory stickerCategory : list) {
            if (stickerCategory == null) {
                continue;
            }
            // Only extra categories get addDefaultItemToFirstGroup, applied to the copy() result
            // that goes into the group list, not to the entry kept in cachedItems.
            StickerCategory stickerCategory2 = stickerCategory.copy();
            List<StickerCategory> target;
            if (!CategoryFilter.isExtraCategory(stickerCategory.categoryId)) {
                target = mainItems;
            } else {
                stickerCategory2.addDefaultItemToFirstGroup();
                target = extraItems;
            }
            target.add(stickerCategory2);
        }
    }

    public void loadItems(Context context, int mask, boolean extraOnly, Consumer<Boolean> boolCallback, Consumer<List<StickerCategory>> consumer) {
        Consumer callback2;
        if (extraOnly) {
            // An empty group counts as not loaded, so a load that yields nothing for this group is
            // repeated on the next call.
            if (!extraItems.isEmpty()) {
                filterExtraItems(consumer, mask);
                return;
            }
            callback2 = (Consumer<List>) value -> dispatchExtraItems(consumer, mask, value);
        } else {
            if (!mainItems.isEmpty()) {
                filterMainItems(consumer, mask);
                return;
            }
            callback2 = (Consumer<List>) value -> dispatchMainItems(consumer, mask, value);
        }
        loadAndDispatch(context, boolCallback, callback2);
    }
}
