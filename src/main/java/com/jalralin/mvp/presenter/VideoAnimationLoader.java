/*
 * Caches animation items in the shared INSTANCE, split into a video list and an image list, and
 * serves them filtered by tab. loadItemsForTab answers from the matching cached list when it is
 * non-empty. Otherwise runLoad loads on an io thread, cacheItems rebuilds all three lists on the
 * main thread, and the tab filter then reads from the cache. loadingCallback receives TRUE on
 * subscribe and FALSE on completion.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.edit.IntCheckUtils;
import app.util.Logger;

import com.jalralin.instashot.entity.AnimationItem;
import com.google.gson.Gson;

import io.reactivex.disposables.Disposable;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.List;

public class VideoAnimationLoader {
    public static final VideoAnimationLoader INSTANCE = new VideoAnimationLoader();
    private final String tag = "VideoAnimationLoader";
    private final Gson gson = new Gson();
    private final List<AnimationItem> allItems = new ArrayList();
    private final List<AnimationItem> videoItems = new ArrayList();
    private final List<AnimationItem> imageItems = new ArrayList();

    private VideoAnimationLoader() {
    }

    private static void notifyLoadStarted(Consumer<Boolean> consumer, Disposable disposable) {
        if (consumer != null) {
            consumer.accept(Boolean.TRUE);
        }
    }

    /**
     * Caching comes first because the consumer passed here is the tab wrapper, which filters the
     * cache and not the list it receives.
     */
    private void onItemsLoaded(Consumer<List<AnimationItem>> consumer, List<AnimationItem> itemsForTab) {
        cacheItems(itemsForTab);
        if (consumer != null) {
            consumer.accept(itemsForTab);
        }
    }

    private void onLoadError(Throwable th) {
        Logger.errorWithThrowable(this.tag, "load exception", th);
    }

    private static void notifyLoadFailed(Consumer<Boolean> consumer) {
        if (consumer != null) {
            consumer.accept(Boolean.FALSE);
        }
    }

    private void cacheItems(List<AnimationItem> list) {
        // A null list leaves the existing cache untouched; otherwise all three lists are replaced
        // wholesale.
        if (list == null) {
            return;
        }
        this.allItems.clear();
        this.allItems.addAll(list);
        this.videoItems.clear();
        this.imageItems.clear();
        // Items whose type passes the check go to the image list, the rest to the video list.
        for (AnimationItem animationItem : list) {
            if (animationItem == null) {
                continue;
            }
            AnimationItem animationItemCopy = animationItem.copy();
            List<AnimationItem> list2 = this.videoItems;
            if (IntCheckUtils.isValueOne(animationItem.type)) {
                // Only image items get applyDefaults before being cached.
                animationItemCopy.applyDefaults();
                list2 = this.imageItems;
            }
            list2.add(animationItemCopy);
        }
    }

    public void loadItemsForTab(Context context, int tabId, boolean isImage, Consumer<Boolean> loadingCallback, Consumer<List<AnimationItem>> resultCallback) {
        Consumer<List<AnimationItem>> consumer2;
        if (isImage) {
            // Each kind checks only its own list, so a cached video list doesn't stop a load for
            // images.
            if (!this.imageItems.isEmpty()) {
                filterImageItems(resultCallback, tabId);
                return;
            } else {
                consumer2 = list -> onImageItemsLoaded(resultCallback, tabId, list);
            }
        } else if (!this.videoItems.isEmpty()) {
            filterVideoItems(resultCallback, tabId);
            return;
        } else {
            consumer2 = list -> onVideoItemsLoaded(resultCallback, tabId, list);
        }
        runLoad(context, loadingCallback, consumer2);
    }

    private List<AnimationItem> loadItems(Context context) {
        return createEmptyList(context);
    }

    private List<AnimationItem> createEmptyList(Context context) {
        return new ArrayList();
    }

    private void runLoad(
            Context context, Consumer<Boolean> loadingCallback, final Consumer<List<AnimationItem>> resultCallback) {
        io.reactivex.Observable.fromCallable(() -> loadItems(context))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(d -> notifyLoadStarted(loadingCallback, d))
            .subscribe(list -> onItemsLoaded(resultCallback, list), e -> onLoadError(e), () -> notifyLoadFailed(loadingCallback));
    }

    private void onVideoItemsLoaded(Consumer<List<AnimationItem>> consumer, int tabId, List<AnimationItem> loadedItems) {
        filterVideoItems(consumer, tabId);
    }

    private void filterVideoItems(Consumer<List<AnimationItem>> consumer, int tabId) {
        if (consumer == null) {
            return;
        }
        List<AnimationItem> arrayList = new ArrayList<>();
        for (AnimationItem item : this.videoItems) {
            // Tab 0 matches every tab: an item tagged [0] shows in tab 3, while one tagged [2]
            // shows only in tab 2.
            if (item.tabs.contains(0) || item.tabs.contains(tabId)) {
                arrayList.add(item);
            }
        }
        consumer.accept(arrayList);
    }

    private void onImageItemsLoaded(Consumer<List<AnimationItem>> consumer, int tabId, List<AnimationItem> loadedItems) {
        filterImageItems(consumer, tabId);
    }

    private void filterImageItems(Consumer<List<AnimationItem>> consumer, int tabId) {
        // A null consumer skips filtering entirely, so nothing is built or delivered.
        if (consumer == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        for (AnimationItem it : this.imageItems) {
            if (it.tabs.contains(0) || it.tabs.contains(tabId)) {
                arrayList.add(it);
            }
        }
        consumer.accept(arrayList);
    }
}
