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
    public static final AnimationRepository INSTANCE = new AnimationRepository();

    private final List<AnimationData> animations = new ArrayList<>();

    private oh.b_2 loadRequest;

    private AnimationRepository() {
    }

    private List<AnimationData> readAnimationsFromRaw(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.g);
        String json = IoUtils.readStream(is, StringDecoder.decode("", ""));
        Gson gson = new Gson();
        return (List<AnimationData>) gson.fromJson(json, new xd.a_2<List<AnimationData>>() {
        }.e());
    }

    private void storeAnimations(List<AnimationData> value) {
        if (value == null) {
            return;
        }

        animations.clear();
        animations.addAll(value);
    }

    private oh.b_2 subscribeLoad(Context context,
                                 io.reactivex.functions.Consumer<? super oh.b_2> onSubscribe,
                                 io.reactivex.functions.Consumer<List<AnimationData>> onNext,
                                 qh.a_2 onComplete) {
        AnimationRepository repo = this;
        return kh.h_2.n(() -> repo.loadAnimations(context))
                .C(ei.a_2.c())
                .s(nh.a_2.a())
                .k(onSubscribe)
                .z(new io.reactivex.functions.Consumer<List<AnimationData>>() {
                    @Override
                    public void accept(List<AnimationData> animations) {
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

    private static void notifySuccess(io.reactivex.functions.Consumer<Boolean> resultHandler, oh.b_2 d) {
        resultHandler.accept(true);
    }

    private static void notifyFailure(io.reactivex.functions.Consumer<Boolean> resultHandler) {
        resultHandler.accept(false);
    }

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
        if (!animations.isEmpty()) {
            try {
                nextHandler.accept(animations);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        loadRequest = subscribeLoad(context,
                d -> notifySuccess(resultHandler, d),
                nextHandler,
                () -> notifyFailure(resultHandler));
    }

    public void cancelLoad() {
        if (loadRequest != null && !loadRequest.i()) {
            loadRequest.b();
        }

        loadRequest = null;
    }
}
