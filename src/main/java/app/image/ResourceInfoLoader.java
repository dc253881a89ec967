/*
 * Keeps one process-wide list of resource records keyed by effect class name and preloads their
 * images into the bitmap cache. load fetches the records on an RxJava io thread and stores them,
 * reporting start and finish on the main thread. preCache then looks up each effect's record,
 * expands its names and items into drawable URIs and decodes each through BitmapDecoder so they
 * land in the cache. preCache depends on load having filled the list, because an effect without a
 * record contributes no URIs.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.crop2.EffectProperty;
import app.gl.ImageUtils;
import app.util.Logger;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ResourceInfoLoader {

    /**
     * Eager singleton; the constructor is private, so every caller shares this list and decoder.
     */
    public static final ResourceInfoLoader instance = new ResourceInfoLoader();

    private final String tag = "ResourceInfoLoader";
    private final Gson gson;
    private final List<ResourceInfo> infos = new ArrayList<>();
    private BitmapDecoder imageLoader;

    private ResourceInfoLoader() {
        gson = new Gson();
    }

    private List<ResourceInfo> readInfos(Context context) {
        return new ArrayList<>();
    }

    private synchronized void setInfos(List<ResourceInfo> list) {
        // A null list leaves the current records in place; a non-null one replaces them entirely,
        // so an empty list clears them.
        if (list != null) {
            infos.clear();
            infos.addAll(list);
        }
    }

    public void preCache(Context context, List<EffectProperty> properties) {
        // Empty input returns before any decoder is created or task started.
        if (properties.isEmpty()) {
            return;
        }
        // Copied so the background task iterates a snapshot that later changes to the caller's
        // list cannot affect.
        final List<EffectProperty> copyProperties = new ArrayList<>(properties);
        // Created on the caller's thread on first use and reused afterwards; release clears its
        // cache.
        if (imageLoader == null) {
            imageLoader = new BitmapDecoder(context);
        }
        // Decoding runs on the io scheduler and results are observed on the main thread; the
        // Boolean result is dropped and only start, errors and completion are logged.
        io.reactivex.Observable.fromCallable(() -> {
            return preCacheImages(context, copyProperties);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    Logger.error(tag, "pre cache image started");
                })
                .subscribe(result -> {
                    // ignore.
                }, throwable -> {
                    Logger.errorWithThrowable(tag, "pre cache image exception", throwable);
                }, () -> {
                    Logger.error(tag, "pre cache image finished");
                });
    }

    public void load(Context context) {
        load(context, aBoolean -> {
        }, (results) -> {
        });
    }

    /**
     * onStart gets true when the subscription begins and false on completion; on error only the
     * log entry is written, so onStart never gets false. Either consumer may be null.
     */
    public void load(Context context,
                     final androidx.core.util.Consumer<Boolean> onStart,
                     final androidx.core.util.Consumer<List<ResourceInfo>> onTextureInfosLoad) {
        // Once records exist, the call returns without firing either callback; while the list is
        // empty, each call starts a new load.
        if (!infos.isEmpty()) {
            return;
        }
        // return type: List<ResourceInfo>
        io.reactivex.Observable.fromCallable(() -> {
            return loadInfos(context);
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> notifyTrue(onStart, disposable))
                .subscribe(list -> onInfosLoaded(onTextureInfosLoad, list),
                        throwable -> logLoadError(throwable), () -> notifyFalse(onStart));
    }

    private static void notifyTrue(androidx.core.util.Consumer<Boolean> onStart, io.reactivex.disposables.Disposable disposable) {
        if (onStart != null) {
            onStart.accept(true);
        }
    }

    private static void notifyFalse(androidx.core.util.Consumer<Boolean> onStart) {
        if (onStart != null) {
            onStart.accept(false);
        }
    }

    private List loadInfos(Context context) {
        return readInfos(context);
    }

    /**
     * Stores the list before notifying, so the callback can already find records through findInfo.
     */
    private void onInfosLoaded(androidx.core.util.Consumer<List<ResourceInfo>> onTextureInfosLoad, List list) {
        ResourceInfoLoader.this.setInfos(list);
        if (onTextureInfosLoad != null) {
            onTextureInfosLoad.accept(list);
        }
    }

    private void logLoadError(Throwable throwable) {
        Logger.errorWithThrowable(tag, "load exception", throwable);
    }

    /**
     * Empties the shared ImageCache through the decoder, which affects every BitmapDecoder; the
     * loaded records stay.
     */
    public void release() {
        if (this.imageLoader != null) {
            this.imageLoader.clearCache();
        }
    }

    /**
     * Returns the first record whose className matches; TextUtils.equals treats two nulls as
     * equal, so a null argument matches a record without a className.
     */
    public synchronized ResourceInfo findInfo(String className) {
        for (ResourceInfo info : this.infos) {
            if (TextUtils.equals(className, info.className)) {
                return info;
            }
        }
        return null;
    }

    private Boolean preCacheImages(Context context, List<EffectProperty> properties) {
        return cacheAll(context, properties);
    }

    private List<Uri> collectUris(Context context, List<EffectProperty> properties) {
        List<Uri> uris = new ArrayList<>();
        for (EffectProperty p : properties) {
            List<Uri> list = collectUrisFor(context, p);
            uris.addAll(list);
        }
        return uris;
    }

    private List<Uri> collectUrisFor(Context context, EffectProperty property) {
        List<Uri> uris = new ArrayList<>();
        // Goes through the singleton, which is this same object since no other instance can be
        // built.
        ResourceInfo info = instance.findInfo(property.getClassName());
        if (info == null) {
            return uris;
        }
        if (info.names != null) {
            for (String name : info.names) {
                uris.add(ImageUtils.drawableUri(context, name));
            }
        }
        if (info.items != null) {
            for (ResourceItem item : info.items) {
                // Each item expands into count URIs built from its name.
                uris.addAll(ImageUtils.drawableUris(context, item.name, item.count));
            }
        }
        return uris;
    }

    private boolean cacheAll(Context context, List<EffectProperty> properties) {
        List<Uri> uris = collectUris(context, properties);
        for (Uri uri : uris) {
            // Results are ignored; a failed decode leaves that URI uncached and the loop
            // continues, and an out-of-memory decode also empties the cache of earlier entries.
            // The method returns true in every case.
            imageLoader.load(context, uri);
        }
        return true;
    }
}
