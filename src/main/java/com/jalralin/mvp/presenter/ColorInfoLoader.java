/*
 * Keeps one process-wide in-memory cache of color groups and fills it in the background only when
 * it is empty. Both load methods check the cache first. When it is empty they go through
 * preCacheColors, which builds the list on an IO thread and delivers it on the Android main
 * thread. updateCache stores the list before any caller sees it. The Boolean callback receives
 * true when a background load starts and false when it completes, so callers can use it as a busy
 * flag.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import graphicsstate.GraphicsStateListener;

import com.jalralin.instashot.entity.ColorEntity;
import com.jalralin.instashot.entity.ColorInfo;

import java.util.ArrayList;
import java.util.List;

public class ColorInfoLoader {
    private final String tag = "ColorInfoLoader";
    private final List<GraphicsStateListener> colorListeners;
    private final List<ColorInfo> colorInfos;

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    public static final ColorInfoLoader instance = new ColorInfoLoader();

    private ColorInfoLoader() {
        this.colorInfos = new ArrayList<>();
        this.colorListeners = new ArrayList<>();
    }

    /**
     * Null listeners are ignored, and a listener added twice is stored twice because a List allows
     * duplicates.
     */
    public void addColorListener(GraphicsStateListener listener) {
        if (listener != null) {
            colorListeners.add(listener);
        }
    }

    public void removeColorListener(GraphicsStateListener listener) {
        if (listener != null) {
            colorListeners.remove(listener);
        }
    }

    public void loadColors(Context context,
            androidx.core.util.Consumer<Boolean> callback,
            androidx.core.util.Consumer<List<ColorInfo>> result) {
        // A non-empty cache answers synchronously with a copy, so callers cannot change the cache
        // through the list they receive. The busy callback is not called on this path.
        if (colorInfos.size() > 0) {
            result.accept(new ArrayList<>(colorInfos));
        } else {
            preCacheColors(context, callback, result);
        }
    }

    public void loadColorsByNames(Context context,
            androidx.core.util.Consumer<Boolean> callback,
            androidx.core.util.Consumer<List<ColorEntity>> result, String[] names) {
        if (colorInfos.size() > 0) {
            notifyColors(result, names);
        } else {
            // The wrapper ignores the list it is handed and filters the cache instead. This works
            // because onPreCacheSuccess updates the cache before calling it.
            preCacheColors(context, callback, list -> notifyColors(result, names));
        }
    }

    private void notifyColors(androidx.core.util.Consumer<List<ColorEntity>> consumer, String[] items) {
        if (consumer != null) {
            consumer.accept(filterColorInfos(items));
        }
    }

    /**
     * Output order follows the names first, then cache order. A name matching several groups adds
     * all their colors, and a repeated name adds them again: {"a","a"} with group "a" holding 2
     * colors gives 4 entries. TextUtils.equals treats two nulls as equal.
     */
    private List<ColorEntity> filterColorInfos(String[] items) {
        List<ColorEntity> colors = new ArrayList<>();
        for (String name : items) {
            for (int i = 0; i < colorInfos.size(); i++) {
                ColorInfo colorInfo = colorInfos.get(i);
                if (TextUtils.equals(name, colorInfo.name)) {
                    colors.addAll(colorInfo.colors);
                }
            }
        }
        return colors;
    }

    private void preCacheColors(Context context,
            androidx.core.util.Consumer<Boolean> callback,
            androidx.core.util.Consumer<List<ColorInfo>> result) {
        // The callable runs on Schedulers.io(). Subscribe and result handlers are switched to the
        // Android main thread, so every write to colorInfos happens there.
        Observable.fromCallable(() -> {
                    return loadColorList(context);
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onPreCacheStart(callback, disposable))
                .subscribe(
                        colorList -> onPreCacheSuccess(result, colorList),
                        this::onPreCacheError, () -> onPreCacheFinish(callback));
    }

    private List loadColorList(Context context) {
        return this.createColorList(context);
    }

    private List<ColorInfo> createColorList(Context context) {
        return new ArrayList<>();
    }

    /**
     * Runs at subscription, before the callable starts, so the true signal always precedes any
     * result.
     */
    private void onPreCacheStart(androidx.core.util.Consumer<Boolean> callback, Disposable disposable) {
        if (callback != null) {
            callback.accept(true);
        }

        Logger.error(tag, "pre cache color start");
    }

    private void onPreCacheSuccess(androidx.core.util.Consumer<List<ColorInfo>> result,
            List<ColorInfo> colorList) {
        this.updateCache(colorList);
        if (result != null) {
            result.accept(colorList);
        }
    }

    /**
     * RxJava does not call onComplete after onError, so on this path the callback never receives
     * false.
     */
    private void onPreCacheError(Throwable throwable) {
        Logger.errorWithThrowable(tag, "pre cache exception", throwable);
    }

    private void onPreCacheFinish(androidx.core.util.Consumer<Boolean> callback) {
        if (callback != null) {
            callback.accept(false);
        }

        Logger.error(tag, "pre cache finished");
    }

    /**
     * Null leaves the previous cache in place. Any other list replaces the contents entirely. An
     * empty list leaves the cache empty, so the next load call starts another background load.
     */
    private void updateCache(List<ColorInfo> colorList) {
        if (colorList == null) {
            return;
        }

        colorInfos.clear();
        colorInfos.addAll(colorList);
    }
}
