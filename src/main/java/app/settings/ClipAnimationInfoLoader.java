/*
 * Keeps one cached list of animation categories in the INSTANCE singleton. loadAnimationInfos
 * returns the cached list when it has entries. Otherwise it builds the list from
 * createAnimationList on an RxJava io thread, stores it and delivers it on the main thread,
 * telling startCallback true at subscription and false at completion. The category lookups search
 * this cached list.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import io.reactivex.Observable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.Logger;

public class ClipAnimationInfoLoader {

    private final String tag = "ClipAnimationInfoLoader";
    public static final ClipAnimationInfoLoader INSTANCE = new ClipAnimationInfoLoader();
    private final Gson gson = new Gson();
    private final List<AnimationCategory> animationList = new ArrayList<>();

    private ClipAnimationInfoLoader() {
    }

    private List<AnimationCategory> createAnimationList(Context context) {
        return new ArrayList<>();
    }

    private List<AnimationCategory> loadAnimationList(Context context) {
        return createAnimationList(context);
    }

    /**
     * The Disposable is not kept, so a started load cannot be cancelled. On error only a log is
     * written: startCallback never receives false and the finish callback is never called.
     */
    @SuppressLint("CheckResult")
    private void loadAnimationsAsync(Context context, androidx.core.util.Consumer<Boolean> startCallback, androidx.core.util.Consumer<List<AnimationCategory>> finishCallback) {
        Observable.fromCallable(() -> loadAnimationList(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(r -> acceptTrue(startCallback, r))
                .subscribe(list -> onLoaded(finishCallback, list), throwable -> onError(throwable), () -> acceptFalse(startCallback));
    }

    private static void acceptTrue(androidx.core.util.Consumer<Boolean> action, io.reactivex.disposables.Disposable disposable) {
        if (action != null) {
            action.accept(true);
        }
    }

    private static void acceptFalse(androidx.core.util.Consumer<Boolean> action) {
        if (action != null) {
            action.accept(false);
        }
    }

    private void onLoaded(androidx.core.util.Consumer<List<AnimationCategory>> action, List<AnimationCategory> list) {
        updateCache(list);
        if (action != null) {
            action.accept(list);
        }
    }

    private void onError(Throwable error) {
        Logger.errorWithThrowable(tag, "load exception", error);
    }

    /**
     * A null list leaves the cache unchanged; otherwise the cache is replaced in place.
     */
    private void updateCache(List<AnimationCategory> list) {
        if (list == null) {
            return;
        }
        animationList.clear();
        animationList.addAll(list);
    }

    /**
     * callback must not be null. With a non-empty cache it runs at once on the caller's thread and
     * receives the cache list itself; otherwise it runs later on the main thread.
     */
    public void loadAnimationInfos(Context context, androidx.core.util.Consumer<Boolean> startCallback, androidx.core.util.Consumer<List<AnimationCategory>> callback) {
        if (!animationList.isEmpty()) {
            callback.accept(animationList);
        } else {
            loadAnimationsAsync(context, startCallback, new androidx.core.util.Consumer<List<AnimationCategory>>() {
                @Override
                public void accept(List<AnimationCategory> infos) {
                    callback.accept(infos);
                }
            });
        }
    }

    /**
     * A linear scan in which the first category with that id wins; returns null if none matches.
     */
    public AnimationCategory getCategoryById(int id) {
        AnimationCategory result = null;
        Iterator<AnimationCategory> iterator = animationList.iterator();
        while (iterator.hasNext()) {
            AnimationCategory category = iterator.next();
            if (category.categoryId == id) {
                result = category;
                break;
            }
        }
        return result;
    }

    /**
     * Returns -1 when no category matches. As a color int, -1 is 0xFFFFFFFF, opaque white, so it
     * cannot be told apart from a real white. A malformed color string makes Color.parseColor
     * throw.
     */
    public int getCategoryColor(int id) {
        int color = -1;
        AnimationCategory category = getCategoryById(id);
        if (category != null) {
            color = Color.parseColor(category.color);
        }
        return color;
    }
}
