/*
 * Loads curve presets off the main thread and keeps the last result in a shared singleton cache.
 * load returns the cached list at once when it has entries. Otherwise preCache reads presets on
 * the io scheduler, delivers them on the main thread, refreshes the cache and then hands the
 * cached list to the caller. The optional loading callback gets true when the load is subscribed
 * and false when it completes.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import androidx.core.util.Consumer;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import app.util.Logger;

import com.jalralin.instashot.entity.CurvePreset;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CurvePresetInfoLoader  {
    private final String TAG = "CurvePresetInfoLoader";

    public static final CurvePresetInfoLoader INSTANCE = new CurvePresetInfoLoader();

    /**
     * Filled only through updateCache, which runs on the main thread; load treats a non-empty list
     * as already loaded.
     */
    private final List<CurvePreset> mCachedData = new ArrayList<>();

    private CurvePresetInfoLoader() {
        //prevent external instantiation
    }

    /**
     * From local read preset curve
     */
    private List<CurvePreset> loadPresets(Context context) {
        return createPresetList(context);
    }

    private void onPreCacheStart(Consumer<Boolean> loadingCallback, Disposable disposable) {
        if (loadingCallback != null)
            loadingCallback.accept(true);
        Logger.error(TAG, "pre cache CurvePreset start");
    }

    private void onPreCacheLoaded(Consumer<List<CurvePreset>> listCallback, List<CurvePreset> infoList) {
        // The cache is refreshed before the callback runs, so the wrapper built in load reads the
        // new entries through notifyCached.
        updateCache(infoList);
        if (listCallback != null)
            listCallback.accept(infoList);
    }

    private void onPreCacheError(Throwable throwable) {
        String msg = "pre cache Outline exception";
        Logger.errorWithThrowable(TAG, msg, throwable);
    }

    /**
     * Called only on completion: if loadPresets throws, onPreCacheError runs instead and the
     * loading callback never receives false.
     */
    private void onPreCacheFinished(Consumer<Boolean> loadingCallback) {
        if (loadingCallback != null)
            loadingCallback.accept(false);
        Logger.error(TAG, "pre cache Outline finished");
    }

    /**
     * Notify cached presets
     */
    private void notifyCached(Consumer<List<CurvePreset>> listCallback) {
        // Passes the cache list itself, so a caller that keeps or changes it sees or alters later
        // cache contents.
        if (listCallback != null)
            listCallback.accept(mCachedData);
    }

    private List<CurvePreset> createPresetList(Context context) {
        return new ArrayList<>();
    }

    /**
     * From local obtain preset curve
     */
    private void preCache(Context context,
                          Consumer<Boolean> loadingCallback,
                          Consumer<List<CurvePreset>> listCallback) {
        Callable<List<CurvePreset>> callable = ()->loadPresets(context);
        // fromCallable emits one list and then completes, so on success onPreCacheLoaded runs
        // before onPreCacheFinished, both on the main thread.
        Observable.fromCallable(callable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((disposable) -> onPreCacheStart(loadingCallback, disposable))
                .subscribe(
                        (infoList) -> onPreCacheLoaded(listCallback, infoList),
                        (throwable)-> onPreCacheError(throwable),

                        () -> onPreCacheFinished(loadingCallback)
                );
    }

    /**
     * Refresh cached data
     */
    private void updateCache(List<CurvePreset> infoList) {
        // A null list leaves the old cache untouched instead of clearing it.
        if (infoList == null)
            return;
        mCachedData.clear();
        mCachedData.addAll(infoList);
    }

    /**
     * Load preset curve data
     */
    public void load(Context context,
                     Consumer<Boolean> loadingCallback,
                     Consumer<List<CurvePreset>> listCallback) {
        // An empty cache, including one emptied by a load that returned no presets, starts a fresh
        // background load on every call.
        if (mCachedData.size() > 0)
            notifyCached(listCallback);
        else {
            preCache(context,
                    loadingCallback,
                    new Consumer<List<CurvePreset>>(){

                        @Override
                        public void accept(List<CurvePreset> curvePresets) {
                            // Ignores the loaded list and reports the cache, which
                            // onPreCacheLoaded has just refreshed from that list.
                            notifyCached(listCallback);
                        }
                    }
            );
        }
    }
}
