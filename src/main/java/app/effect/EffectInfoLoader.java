/*
 * Keeps one shared in-memory list of effect categories and looks up effect items by id or
 * categories by position. Lookups read the cached list directly. findOrFetchEffect and fetchEffect
 * answer at once from a copy of the cache when the target is present. Otherwise they call
 * loadAsync, which builds the list on an IO thread, replaces the cache and delivers results on the
 * main thread. Callers hear back through up to three optional consumers: a boolean flag around the
 * load, the full category list, and the chosen category or null.
 */
package app.effect;

import android.content.Context;

import androidx.core.util.Consumer;
import app.model.resource.ResourceItem;
import app.model.resource.TemplateCategory;
import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.util.Logger;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EffectInfoLoader {
    private final String TAG = "EffectInfoLoader";

    /**
     * The single shared instance; the private constructor means every lookup and load in this
     * class works on the same effects cache.
     */
    public static final EffectInfoLoader INSTANCE = new EffectInfoLoader();
    /**
     * The category cache; replaceEffects replaces it as a whole rather than editing single
     * entries.
     */
    private final List<TemplateCategory> effects = new ArrayList<>();
    private final Gson gson = new Gson();

    private EffectInfoLoader() {

    }

    /**
     * Checks a category position, not an effect id, against the cache size; fetchEffect relies on
     * this.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < effects.size();
    }

    // 当前不从任何来源加载，始终返回空列表
    private List<TemplateCategory> emptyEffectList(Context context) {
        return new ArrayList<>();
    }

    private List<TemplateCategory> loadEffectList(Context context) {
        return emptyEffectList(context);
    }

    /**
     * A null result keeps the old cache, but any non-null list, even an empty one, clears and
     * replaces it.
     */
    private void replaceEffects(List<TemplateCategory> loaded) {
        if (loaded == null) {
            return;
        }
        effects.clear();
        effects.addAll(loaded);
    }

    /**
     * Scans categories, then their items, and returns the first item with this id or null; it
     * never triggers a load.
     */
    public ResourceItem findEffectItem(int id) {
        for (TemplateCategory entry : effects) {
            for (ResourceItem info : entry.items) {
                if (info.id == id) {
                    return info;
                }
            }
        }
        return null;
    }

    public void findOrFetchEffect(Context context, int id,
                                  final Consumer<Boolean> preExecuteCallback,
                                  final Consumer<List<TemplateCategory>> executeCallback,
                                  final Consumer<TemplateCategory> callback) {
        // On a cache hit, every callback runs at once on the caller's thread with a copy of the
        // cache, so changes to that list do not reach the cache.
        ResourceItem item = findEffectItem(id);
        if (item != null) {
            final List<TemplateCategory> itemList = new ArrayList<>(effects);
            if (executeCallback != null) {
                executeCallback.accept(itemList);
            }

            // indexOfEffect returns 0 when the id is absent, so callback then gets the first
            // category, or null only if the list is empty.
            int entryIndex = indexOfEffect(itemList, id);
            notifyItemAt(entryIndex, itemList, callback);
        } else {
            // On a cache miss, this consumer runs on the main thread after applyLoadedList has
            // already replaced the cache with the loaded list.
            loadAsync(context, preExecuteCallback, new Consumer<List<TemplateCategory>>() {
                @Override
                public void accept(List<TemplateCategory> input) {
                    final List<TemplateCategory> itemList = new ArrayList<>(input);
                    if (executeCallback != null) {
                        executeCallback.accept(itemList);
                    }
                    int entryIndex = indexOfEffect(itemList, id);
                    notifyItemAt(entryIndex, itemList, callback);
                }
            });
        }
    }

    /**
     * Called from doOnSubscribe, so true reaches preExecuteCallback on the subscribing thread
     * before loading starts.
     */
    private static void notifySuccess(Consumer<Boolean> preExecuteCallback, Disposable disposable) {
        if (preExecuteCallback != null) {
            preExecuteCallback.accept(true);
        }
    }

    private void applyLoadedList(Consumer<List<TemplateCategory>> executeCallback, List<TemplateCategory> loaded) {
        replaceEffects(loaded);
        if (executeCallback != null) {
            executeCallback.accept(loaded);
        }
    }

    /**
     * Called from onComplete, so false arrives after the loaded list has been delivered.
     */
    private static void notifyFailure(Consumer<Boolean> preExecuteCallback) {
        if (preExecuteCallback != null) {
            preExecuteCallback.accept(false);
        }
    }

    /**
     * Example with three categories: entryIndex 2 passes the third one, while 3 or -1 passes null;
     * nothing runs when callback is null.
     */
    private void notifyItemAt(int entryIndex, List<TemplateCategory> itemList, Consumer<TemplateCategory> callback) {
        if (callback != null) {
            if (entryIndex >= 0 && entryIndex < itemList.size()) {
                callback.accept(itemList.get(entryIndex));
            } else {
                callback.accept(null);
            }
        }
    }

    private void logLoadError(Throwable throwable) {
        Logger.errorWithThrowable(TAG, "load exception", throwable);
    }

    private void loadAsync(Context context,
                           Consumer<Boolean> preExecuteCallback,
                           Consumer<List<TemplateCategory>> executeCallback) {
        // On success the order is preExecute(true), then applyLoadedList, then preExecute(false);
        // on error only logLoadError runs.
        Observable.fromCallable(() -> loadEffectList(context))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .doOnSubscribe(disposable -> notifySuccess(preExecuteCallback, disposable))
                .subscribe(list -> applyLoadedList(executeCallback, list),
                        err -> logLoadError(err),
                        () -> notifyFailure(preExecuteCallback));
    }

    /**
     * Matches by id only, so a different item object with the same id counts; a null argument
     * gives false.
     */
    public boolean containsEffect(TemplateCategory entry, ResourceItem selectedInfo) {
        if (entry == null || selectedInfo == null) {
            return false;
        }

        for (int i = 0; i < entry.items.size(); i++) {
            if (entry.items.get(i).id == selectedInfo.id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of the first category holding the id, for example 1 when the id sits in
     * the second category. A negative id, a null or empty list, and a missing id all return 0, the
     * same as a match in the first category.
     */
    public int indexOfEffect(List<TemplateCategory> itemList, int id) {
        if (id >= 0 && itemList != null && itemList.size() > 0) {
            for (int categoryIndex = 0; categoryIndex < itemList.size(); categoryIndex++) {
                for (int itemIndex = 0; itemIndex < itemList.get(categoryIndex).items.size(); itemIndex++) {
                    if (itemList.get(categoryIndex).items.get(itemIndex).id == id) {
                        return categoryIndex;
                    }
                }
            }
        }

        return 0;
    }

    public ResourceItem getEffectItem(Context context, int effectId) {
        // Fills an empty cache synchronously on the caller's thread before searching, unlike the
        // async fetch methods.
        if (effects.isEmpty()) {
            List<TemplateCategory> loaded = emptyEffectList(context);
            replaceEffects(loaded);
        }

        for (TemplateCategory entry : effects) {
            for (ResourceItem info : entry.items) {
                if (info.id == effectId) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Returns the live cache, not a copy, so changes made by a caller change what every later
     * lookup sees.
     */
    public List<TemplateCategory> getEffects() {
        return effects;
    }

    /**
     * Returns the matching item's url field, or null when no cached item has this id.
     */
    public String getEffectName(int effectId) {
        for (TemplateCategory entry : effects) {
            for (ResourceItem info : entry.items) {
                if (info.id == effectId) {
                    return info.url;
                }
            }
        }

        return null;
    }

    public void fetchEffect(Context context, int id,
                            final Consumer<Boolean> preExecuteCallback,
                            final Consumer<List<TemplateCategory>> executeCallback,
                            final Consumer<TemplateCategory> callback) {
        // Here id is used as a category position: a valid position is served from a copy of the
        // cache, and anything else starts a load.
        if (isValidIndex(id)) {
            final List<TemplateCategory> itemList = new ArrayList<>(effects);
            if (executeCallback != null) {
                executeCallback.accept(itemList);
            }
            notifyItemAt(id, itemList, callback);
        } else {
            loadAsync(context, preExecuteCallback, new Consumer<List<TemplateCategory>>() {
                @Override
                public void accept(List<TemplateCategory> input) {
                    final List<TemplateCategory> itemList = new ArrayList<>(input);
                    if (executeCallback != null) {
                        executeCallback.accept(itemList);
                    }
                    // After the load, an id outside the new list's bounds sends null to callback.
                    notifyItemAt(id, itemList, callback);
                }
            });
        }
    }
}
