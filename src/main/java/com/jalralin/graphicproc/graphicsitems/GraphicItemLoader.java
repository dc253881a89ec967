/*
 * Checks graphic item sources in the background and reports the result to a LoadCallback. On an
 * RxJava io thread it scans the items of the GraphicItemStore singleton, checking that each
 * ImageItem source is in MediaCache and passing each ImageMaskItem's image paths to an optional
 * consumer. The outcome is then delivered on the main thread. The callback receives onStart
 * synchronously, onLoading once subscribed, and then onResult, which is false when the check
 * throws. A single instance is created lazily and shared.
 */
package com.jalralin.graphicproc.graphicsitems;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;

import androidx.core.util.Consumer;

import media.MediaCache;
import alrevia.ItemBitmapLoader;
import strings.StringDecoder;
import app.util.Logger;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GraphicItemLoader {

    /**
     * Created on the first getInstance call. Context arguments passed on later calls are ignored.
     */
    private static GraphicItemLoader sInstance;
    private static final String TAG = StringDecoder.decode("", "");

    private final Context appContext;
    private final GraphicItemStore itemManager;

    /**
     * Written only by setSize.
     */
    private static final Rect sTempRect = new Rect();

    private GraphicItemLoader(Context context) {
        appContext = context.getApplicationContext();
        itemManager = GraphicItemStore.getInstance(context.getApplicationContext());
    }

    public static GraphicItemLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GraphicItemLoader(context);
        }

        return sInstance;
    }


    public interface LoadCallback {
        void onStart();

        void onResult(boolean result);

        void onLoading();

        void onFinish(boolean success);
    }

    private Boolean checkSources(Consumer<List<String>> consumer) {
        return checkSourcesInternal(consumer);
    }

    private static void onSubscribe(LoadCallback callback, Disposable d) {
        callback.onLoading();
    }

    private static void onSuccess(LoadCallback callback, Boolean result) {
        callback.onResult(result);
        Logger.error(TAG, StringDecoder.decode("", "") + result);
    }

    /**
     * An error reaches the callback as onResult(false), the same result as a missing source.
     */
    private static void onError(LoadCallback callback, Throwable e) {
        callback.onResult(false);
        Logger.errorWithThrowable(TAG, StringDecoder.decode("", ""), e);
    }

    private static void onComplete() {
        Logger.error(TAG, StringDecoder.decode("", ""));
    }

    /**
     * Trace for [cached ImageItem, uncached ImageItem, ImageMaskItem, ImageItem]: the second
     * lookup sets false, the mask paths still reach the consumer, and the fourth lookup is
     * skipped. An empty store returns true.
     */
    private boolean checkSourcesInternal(Consumer<List<String>> consumer) {
        boolean isSuccess = true;
        for (GraphicItem item : itemManager.getItems()) {
            if (item instanceof ImageItem) {
                ImageItem imageItem = (ImageItem) item;
                // only look up the cache while every previous source was found
                if (isSuccess && MediaCache.findCached(appContext, Uri.parse(imageItem.getSourcePath())) == null) {
                    isSuccess = false;
                }
            } else if (consumer != null && item instanceof ImageMaskItem) {
                ImageMaskItem maskItem = (ImageMaskItem) item;
                consumer.accept(maskItem.getImagePaths());
            }
        }
        return isSuccess;
    }

    public static void setSize(int width, int height) {
        sTempRect.set(0, 0, width, height);
    }

    public void release() {
        // Cancels pending work on the shared ItemBitmapLoader.
        ItemBitmapLoader.getInstance(appContext).cancelPendingTasks();
    }

    public void loadSources(Consumer<List<String>> consumer, LoadCallback callback) {
        if (callback == null) {
            // A null callback throws before any callback runs or any work starts.
            throw new NullPointerException(StringDecoder.decode("", ""));
        }

        callback.onStart();

        // fromCallable emits exactly one Boolean, so onSuccess is followed by onComplete unless
        // the check throws.
        Observable.fromCallable(() -> checkSources(consumer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> onSubscribe(callback, d))
                .subscribe(
                        b -> onSuccess(callback, b),
                        e -> onError(callback, e),
                        () -> onComplete());
    }
}
