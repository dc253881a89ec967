/*
 * Keeps one process-wide cache of animation entries parsed from a bundled JSON raw resource and
 * answers lookups from it. Callers start with requestAnimations: with a filled cache it hands the
 * list back at once, otherwise it parses the resource on the computation scheduler and, on the
 * main thread, fills the cache before passing the list on. findAnimation reads only that cache, so
 * it returns null until a load has finished.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import app.util.IoUtils;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import io.reactivex.functions.Action;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.google.gson.reflect.TypeToken;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class AnimationDataManager {
    public static final AnimationDataManager INSTANCE;

    static {
        INSTANCE = new AnimationDataManager();
    }

    private Disposable subscription;
    /**
     * Shared cache that this class writes only in cacheAnimations, on the main thread; an empty
     * list means nothing has loaded yet.
     */
    private final List<AnimationData> animations;

    private AnimationDataManager() {
        this.animations = new ArrayList<>();
    }

    private List<AnimationData> loadAnimationsFromRaw(Context ctx) {
        InputStream is = ctx.getResources().openRawResource(R.raw.g);
        String json = IoUtils.readStream(is, StringDecoder.decode("", ""));
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would drop,
        // so Gson builds AnimationData objects rather than generic maps.
        Type t = new TypeToken<List<AnimationData>>() {
        }.getType();
        return gson.fromJson(json, t);
    }

    private static void notifyTrue(Consumer<Boolean> cb, Disposable d) throws Exception {
        cb.accept(Boolean.TRUE);
    }

    private static void notifyFalse(Consumer<Boolean> cb) throws Exception {
        cb.accept(Boolean.FALSE);
    }

    private List<AnimationData> loadAnimations(Context context) {
        return loadAnimationsFromRaw(context);
    }

    private static void ignoreError(Throwable e) {
    }

    private Disposable subscribeLoad(final Context context, final Consumer<? super Disposable> onSubscribe, final Consumer<List<AnimationData>> consumer, final Action action) {
        // The resource is parsed off the main thread, while onSubscribe, the cache update and the
        // completion action run around it; if parsing throws, ignoreError receives it and ends the
        // stream, so neither the consumer nor the completion action runs and the cache stays
        // empty.
        return Observable.<List<AnimationData>>fromCallable(() -> loadAnimations(context))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(onSubscribe)
                .subscribe(new Consumer<List<AnimationData>>() {
                    @Override
                    public void accept(List<AnimationData> list) throws Exception {
                        // Caching before the consumer runs lets findAnimation succeed from inside
                        // that consumer.
                        cacheAnimations(list);
                        if (consumer != null) {
                            consumer.accept(list);
                        }
                    }
                }, error -> ignoreError(error), action);
    }

    private void cacheAnimations(List<AnimationData> data) {
        // A null list, as Gson returns for empty JSON, leaves the earlier cache untouched.
        if (data == null) {
            return;
        }
        this.animations.clear();
        this.animations.addAll(data);
    }

    /**
     * Linear scan that returns the first entry whose style and type both match, e.g. a request for
     * (2, 1) skips an entry with (2, 0); null when the cache is empty or nothing matches.
     */
    public AnimationData findAnimation(int style, int type) {
        if (this.animations.isEmpty()) {
            return null;
        }
        for (AnimationData a : this.animations) {
            if (a.animationStyle == style && a.animationType == type) {
                return a;
            }
        }
        return null;
    }

    public void requestAnimations(Context context, Consumer<Boolean> originalCallback, Consumer<List<AnimationData>> mappedCallback) {
        // Cache hit: mappedCallback runs synchronously on the caller's thread with the live cached
        // list, and originalCallback is not called at all.
        if (!this.animations.isEmpty()) {
            try {
                mappedCallback.accept(this.animations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // On a miss originalCallback gets TRUE when the load subscribes and FALSE when it
        // completes, so it brackets the work, and mappedCallback gets the parsed list between the
        // two.
        this.subscription = subscribeLoad(context, new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) throws Exception {
                notifyTrue(originalCallback, d);
            }
        }, mappedCallback, new Action() {
            @Override
            public void run() throws Exception {
                notifyFalse(originalCallback);
            }
        });
    }
}
