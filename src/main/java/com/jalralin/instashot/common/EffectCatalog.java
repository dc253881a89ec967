/*
 * Caches the transition categories parsed from a raw JSON resource and answers lookups by item
 * type, by category id and by clip position. The process-wide instance starts empty.
 * fetchCategories either hands back the cached list at once, or loads it on an io thread, stores
 * it on the main thread and then calls back. Each lookup scans the categories in order and returns
 * the first match, falling back to false, null, 0 or a one-second default while nothing is loaded.
 * getIconRes combines this data with the TimelineManager's clip and transition state.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.Gson;

import app.util.IoUtils;

import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Transition effect category manager.
 * 转场效果分类管理器。
 */
public class EffectCatalog {
    private final String tag = StringDecoder.decode("", "");
    /**
     * Source of clip and transition state for getIconRes.
     */
    private final TimelineManager dataStore;
    private static EffectCatalog instance;
    /**
     * Final and replaced in place, so the list handed out by the cached path of fetchCategories is
     * this same object.
     */
    private final List<TemplateGroupInfo> categories = new ArrayList<>();
    /**
     * The load subscription started most recently, kept so that cancelLoad can stop it.
     */
    private io.reactivex.disposables.Disposable disposable;

    private EffectCatalog() {
        dataStore = TimelineManager.getInstance(InstashotApplication.getAppContext());
    }

    public static EffectCatalog getInstance() {
        // The unlocked check handles the common case; the second check inside the lock stops two
        // threads from each creating an instance.
        if (instance == null) {
            synchronized (EffectCatalog.class) {
                if (instance == null) {
                    instance = new EffectCatalog();
                }
            }
        }
        return instance;
    }

    // Loads categories from raw resource and resolves their icon resource ids.
    // 从原始资源加载分类。
    private List<TemplateGroupInfo> loadCategories(Context context) {
        // The whole raw resource is read into one string and parsed as a JSON array of
        // TemplateGroupInfo.
        String json = IoUtils.readStream(
                context.getResources().openRawResource(R.raw.k),
                StringDecoder.decode("", "")
        );
        Gson gson = new Gson();
        List<TemplateGroupInfo> categories = gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<TemplateGroupInfo>>(){}.getType());

        // Each sticker's icon names are turned into resource ids in this package. The small icon's
        // id is stored through setTextureHeight and the large icon's through setTextureWidth, and
        // getIdentifier yields 0 for a name with no resource. getIconRes later reads the small id
        // back through getTextureHeight.
        for (int i = 0; i < categories.size(); i++) {
            List<StickerInfo> items = categories.get(i).items;

            for (int j = 0; j < items.size(); j++) {
                StickerInfo sticker = items.get(j);
                int smallId = context.getResources().getIdentifier(sticker.getSmallIcon(), StringDecoder.decode("", ""), context.getPackageName());
                sticker.setTextureHeight(smallId);
                int largeId = context.getResources().getIdentifier(sticker.getIcon(), StringDecoder.decode("", ""), context.getPackageName());
                sticker.setTextureWidth(largeId);
            }
        }
        return categories;
    }

    private List<TemplateGroupInfo> readCategories(Context context) {
        return loadCategories(context);
    }

    /**
     * Load errors end here and are dropped. RxJava does not run the complete action after an
     * error, so in that case loadCallback receives only its first value.
     */
    private static void logLoadError(Throwable throwable) {}

    /**
     * Runs as the completion action, so loadCallback receives false once loading has finished.
     */
    private static void onLoadFailure(io.reactivex.functions.Consumer callback) throws Exception {
        callback.accept(false);
    }

    /**
     * Runs when the subscription starts, so loadCallback receives true when loading begins, not
     * when it succeeds.
     */
    private static void onLoadSuccess(io.reactivex.functions.Consumer callback, io.reactivex.disposables.Disposable d) throws Exception {
        callback.accept(true);
    }

    // Asynchronously loads categories in background thread.
    // 在后台线程中异步加载分类。
    private io.reactivex.disposables.Disposable loadAsync(Context context, io.reactivex.functions.Consumer<? super io.reactivex.disposables.Disposable> startAction, io.reactivex.functions.Consumer<List<TemplateGroupInfo>> resultAction, io.reactivex.functions.Action completeAction) {
        // readCategories runs on the io scheduler, and its result is delivered on the Android main
        // thread.
        return io.reactivex.Observable.fromCallable(() -> readCategories(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(startAction)
                .subscribe(new io.reactivex.functions.Consumer<List<TemplateGroupInfo>>() {
                    @Override
                    public void accept(List<TemplateGroupInfo> transfers) throws Exception {
                        // The cache is filled before resultAction runs, so lookups made inside the
                        // callback already see the new data.
                        setCategories(transfers);

                        if (resultAction != null) {
                            resultAction.accept(transfers);
                        }
                    }
                }, e -> logLoadError(e), completeAction);
    }

    private void setCategories(List<TemplateGroupInfo> categories) {
        // A null result leaves the current cache as it is.
        if (categories == null) return;

        this.categories.clear();
        this.categories.addAll(categories);
    }

    /**
     * Check if the item of the given type is locked (no track cross).
     * 检查该类型的项是否被锁定。
     */
    public boolean isItemLocked(int type) {
        // Only the first sticker of the given type counts; an unknown type or an empty cache gives
        // false.
        if (categories.isEmpty()) {
            return false;
        }

        for (int i = 0; i < categories.size(); i++) {
            List<StickerInfo> stickers = categories.get(i).items;
            if (stickers != null) {
                for (int j = 0; j < stickers.size(); j++) {
                    StickerInfo sticker = stickers.get(j);
                    if (sticker != null && sticker.getType() == type) {
                        return sticker.isNoTrackCross();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get duration of an item in microseconds.
     * 获取项的持续时间（微秒）。
     */
    public long getDurationUs(int type) {
        // One second in microseconds, used when nothing is loaded or the type is not found.
        final long DEFAULT_DURATION = 1000000L;
        if (categories.isEmpty()) return DEFAULT_DURATION;

        for (int i = 0; i < categories.size(); i++) {
            List<StickerInfo> stickers = categories.get(i).items;
            if (stickers != null) {
                for (StickerInfo item : stickers) {
                    if (item.getType() == type) {
                        // The stored duration is treated as seconds: 0.5 becomes 500000 and 2.25
                        // becomes 2250000.
                        return (long) (item.getDuration() * 1000000f);
                    }
                }
            }
        }

        return DEFAULT_DURATION;
    }

    /**
     * Get icon resource ID for transition at specific position.
     * 获取特定位置转场的图标资源ID。
     */
    public int getIconRes(int index) {
        if (dataStore == null) {
            return 0;
        }

        // Returns 0 when TimelineManager has no clip at index.
        VideoClip2 clip = dataStore.getClip(index);
        if (clip == null) return 0;

        boolean hasTransition = dataStore.hasTransitionAt(index);
        // The overlap info's repeat count serves as the transition's sticker type, and 0 means
        // none has been chosen.
        boolean hasOverlap = clip.getOverlapInfo().getRepeatCount() != 0;

        // There are three outcomes. With no transition at index, the disabled icon is returned.
        // With a transition and a count of 0, the none icon is returned. Otherwise the result is
        // the small icon id of the sticker whose type equals the count, so a count of 7 looks up
        // findItem(7), or 0 if that type is not loaded.
        if (hasTransition) {
            if (hasOverlap) {
                StickerInfo text = findItem(clip.getOverlapInfo().getRepeatCount());
                if (text == null)
                    return 0;
                return text.getTextureHeight();
            }
            return R.drawable.smallicon_trans_none;
        }

        return R.drawable.smallicon_trans_disabled;
    }

    /**
     * Find item by type ID.
     * 按类型ID查找项。
     */
    public StickerInfo findItem(int type) {
        // Returns null both when the cache is empty and when no sticker has the type.
        if (categories.isEmpty()) {
            return null;
        }

        for (int i = 0; i < categories.size(); i++) {
            List<StickerInfo> stickers = categories.get(i).items;
            if (stickers != null) {
                for (int j = 0; j < stickers.size(); j++) {
                    StickerInfo sticker = stickers.get(j);
                    if (sticker != null && sticker.getType() == type) {
                        return sticker;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Find category whose ID list contains the given name.
     * 按ID名称查找分类。
     */
    public TemplateGroupInfo findCategoryByName(String remoteId) {
        if (categories.isEmpty()) {
            return null;
        }

        for (TemplateGroupInfo category : categories) {
            List<String> remoteIds = category.remoteIds;
            // The first category whose remoteIds contains remoteId wins; categories with a null or
            // empty list are skipped.
            if (remoteIds != null && !remoteIds.isEmpty() && category.remoteIds.contains(remoteId))
                return category;
        }

        return null;
    }

    /**
     * Find category by item type ID.
     * 按类型ID查找分类。
     */
    public TemplateGroupInfo findCategoryByItemId(int type) {
        if (categories.isEmpty()) {
            return null;
        }

        for (int i = 0; i < categories.size(); i++) {
            List<StickerInfo> stickers = categories.get(i).items;
            if (stickers != null) {
                for (int j = 0; j < stickers.size(); j++) {
                    StickerInfo sticker = stickers.get(j);
                    // Returns the category that holds the first sticker of that type.
                    if (sticker != null && sticker.getType() == type) {
                        return categories.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fetch transition categories.
     * 获取转场分类。
     */
    public void fetchCategories(Context context, io.reactivex.functions.Consumer<Boolean> loadCallback, io.reactivex.functions.Consumer<List<TemplateGroupInfo>> callback) {
        // With a loaded cache, callback runs at once on the calling thread with the internal list,
        // and loadCallback is not called. An exception thrown by callback is printed and
        // swallowed.
        if (!categories.isEmpty()) {
            try {
                callback.accept(categories);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Otherwise a new load starts: loadCallback gets true at the start and false at
        // completion, and callback gets the parsed list after the cache is set.
        disposable = loadAsync(context, d -> onLoadSuccess(loadCallback, d), callback, () -> onLoadFailure(loadCallback));
    }

    /**
     * Cancel asynchronous load operation.
     * 取消异步加载操作。
     */
    public void cancelLoad() {
        // Disposing stops delivery, so neither the cache nor the callbacks see the result. Calling
        // this again does nothing, since the field is cleared.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }
}
