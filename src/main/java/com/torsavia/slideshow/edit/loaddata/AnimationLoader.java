/*
 * Singleton that parses the bundled animation list from a raw JSON resource and keeps it in memory
 * for lookups. When the cache is filled, loadAnimationList answers from it. Otherwise it parses on
 * a worker thread, stores the result on the main thread and passes it to onSuccess. The
 * onSubscribe consumer receives true when loading starts and false when it completes.
 * findAnimation searches only what has already been cached.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import com.google.gson.reflect.TypeToken;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import app.util.IoUtils;

public class AnimationLoader {

    /**
     * Written only by cacheAnimations on the main thread, and empty until the first load finishes.
     */
    private final List<AnimationData> animations = new ArrayList<>();
    private Disposable loadTask;

    public static final AnimationLoader INSTANCE = new AnimationLoader();

    private AnimationLoader() {
    }

    private List<AnimationData> parseAnimations(Context context) {
        InputStream rawResource = context.getResources().openRawResource(R.raw.local_animation_list);
        String json = IoUtils.readStream(rawResource, "utf-8");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<AnimationData>>() {
        }.getType());
    }

    /**
     * The disposable is ignored; only the start signal true is passed on.
     */
    private static void notifyTrue(Consumer<Boolean> callback, Disposable disposable) throws Exception {
        callback.accept(true);
    }

    private static void notifyFalse(Consumer<Boolean> callback) throws Exception {
        callback.accept(false);
    }

    private List<AnimationData> loadAnimations(Context context) {
        return parseAnimations(context);
    }

    /**
     * Load errors are swallowed, so the cache stays empty and onSuccess is not called.
     */
    private static void ignoreError(Throwable throwable) {
    }

    private Disposable subscribeLoad(Context context, Consumer<? super Disposable> onSubscribe, Consumer<List<AnimationData>> onSuccess, Action onDone) {
        return Observable.fromCallable(() -> loadAnimations(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(onSubscribe)
                .subscribe(new Consumer<List<AnimationData>>() {
                    @Override
                    public void accept(List<AnimationData> data) throws Exception {
                        // Caching happens before notifying, so findAnimation already sees the new
                        // list when onSuccess runs; a null onSuccess still fills the cache.
                        cacheAnimations(data);
                        if (onSuccess != null) {
                            onSuccess.accept(data);
                        }
                    }
                }, AnimationLoader::ignoreError, onDone);
    }

    /**
     * A null parse result keeps the previous entries; any other result replaces the list in full.
     */
    private void cacheAnimations(List<AnimationData> animations) {
        if (animations == null) {
            return;
        }

        this.animations.clear();
        this.animations.addAll(animations);
    }

    /**
     * Returns the first entry, in file order, that matches both style and type, or null when
     * nothing is cached or nothing matches.
     */
    public AnimationData findAnimation(int animationStyle, int animationType) {
        if (animations.isEmpty()) {
            return null;
        }

        for (AnimationData data : animations) {
            if (data.animationStyle == animationStyle && data.animationType == animationType) {
                return data;
            }
        }

        return null;
    }

    /**
     * With a filled cache, onSuccess runs synchronously on the caller's thread with the cached
     * list, and onSubscribe is never called. Exceptions thrown by onSuccess on that path are
     * printed and swallowed.
     */
    public void loadAnimationList(Context context, Consumer<Boolean> onSubscribe, Consumer<List<AnimationData>> onSuccess) {
        if (!animations.isEmpty()) {
            try {
                onSuccess.accept(animations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        cancelLoad();
        loadTask = subscribeLoad(context, disposable -> notifyTrue(onSubscribe, disposable), onSuccess, () -> notifyFalse(onSubscribe));
    }

    public void cancelLoad() {
        if (loadTask != null && !loadTask.isDisposed()) {
            loadTask.dispose();
        }

        loadTask = null;
    }

}
