/*
 * Holds one list of animation definitions for the whole process, parsed from a bundled raw JSON
 * resource, and looks entries up by style and type. requestAnimations hands over the held list
 * when it is already filled. Otherwise it cancels any earlier load and starts an Rx chain that
 * reads and parses the resource on the io scheduler, then stores the result and passes it to the
 * caller on the main thread. findAnimation finds nothing until such a load has stored data. The
 * list and the pending subscription are state of the single INSTANCE.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.google.gson.Gson;
import com.torsavia.slideshow.edit.loaddata.data.AnimationData;

import app.util.IoUtils;
import strings.StringDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

public class AnimationRepository {
    /**
     * Single shared instance; the constructor is private, so the held list and load request exist
     * once per process.
     */
    public static final AnimationRepository INSTANCE = new AnimationRepository();

    /**
     * Filled only by storeAnimations on the main thread; an empty list means nothing is loaded
     * yet, and requestAnimations uses that to decide whether to load.
     */
    private final List<AnimationData> animations = new ArrayList<>();

    private io.reactivex.disposables.Disposable loadRequest;

    private AnimationRepository() {
    }

    private List<AnimationData> readAnimationsFromRaw(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.g);
        String json = IoUtils.readStream(is, StringDecoder.decode("", ""));
        Gson gson = new Gson();
        // Gson needs the TypeToken to keep the element type; a bare List class would parse the
        // elements into maps instead of AnimationData.
        return (List<AnimationData>) gson.fromJson(json, new com.google.gson.reflect.TypeToken<List<AnimationData>>() {
        }.getType());
    }

    private void storeAnimations(List<AnimationData> value) {
        // A null parse result leaves the previous contents in place instead of clearing them.
        if (value == null) {
            return;
        }

        animations.clear();
        animations.addAll(value);
    }

    private io.reactivex.disposables.Disposable subscribeLoad(Context context,
                                 io.reactivex.functions.Consumer<? super io.reactivex.disposables.Disposable> onSubscribe,
                                 io.reactivex.functions.Consumer<List<AnimationData>> onNext,
                                 io.reactivex.functions.Action onComplete) {
        AnimationRepository repo = this;
        // The callable runs on the io scheduler, and because of observeOn the store step and
        // onNext both run on the main thread.
        return io.reactivex.Observable.fromCallable(() -> repo.loadAnimations(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(onSubscribe)
                .subscribe(new io.reactivex.functions.Consumer<List<AnimationData>>() {
                    @Override
                    public void accept(List<AnimationData> animations) throws Exception {
                        // Storing before onNext means a findAnimation call made inside the handler
                        // already sees the new list.
                        storeAnimations(animations);
                        if (onNext != null) {
                            onNext.accept(animations);
                        }
                    }
                }, error -> {

                }, onComplete);
    }

    private List<AnimationData> loadAnimations(Context context) {
        return readAnimationsFromRaw(context);
    }

    private static void notifySuccess(io.reactivex.functions.Consumer<Boolean> resultHandler, io.reactivex.disposables.Disposable d) throws Exception {
        resultHandler.accept(true);
    }

    private static void notifyFailure(io.reactivex.functions.Consumer<Boolean> resultHandler) throws Exception {
        resultHandler.accept(false);
    }

    /**
     * Linear scan that returns the first entry whose style and type both match. For example, with
     * entries (1,2) and (1,3), findAnimation(1,3) returns the second; null comes back when nothing
     * matches or nothing is loaded.
     */
    public AnimationData findAnimation(int animationStyle, int animationType) {
        if (animations.isEmpty()) {
            return null;
        }

        for (AnimationData animation : animations) {
            if (animation.animationStyle == animationStyle &&
                    animation.animationType == animationType) {
                return animation;
            }
        }

        return null;
    }

    // Already loaded animations are handed over at once; otherwise they are read in the background.
    public void requestAnimations(Context context,
                                  io.reactivex.functions.Consumer<Boolean> resultHandler,
                                  io.reactivex.functions.Consumer<List<AnimationData>> nextHandler) {
        // On this path resultHandler is not called; only nextHandler gets the list, and an
        // exception it throws is printed rather than passed on.
        if (!animations.isEmpty()) {
            try {
                nextHandler.accept(animations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Disposing the previous load first keeps at most one background read pending.
        cancelLoad();
        // resultHandler receives true when the subscription starts and false when the stream
        // completes; an error goes to an empty handler, so neither value follows it.
        loadRequest = subscribeLoad(context,
                d -> notifySuccess(resultHandler, d),
                nextHandler,
                () -> notifyFailure(resultHandler));
    }

    /**
     * Can be called when nothing is pending, and it always leaves loadRequest null afterwards.
     */
    public void cancelLoad() {
        if (loadRequest != null && !loadRequest.isDisposed()) {
            loadRequest.dispose();
        }

        loadRequest = null;
    }
}
