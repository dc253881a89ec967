/*
 * Makes sure a bundled audio asset has a copy in the app's sound directory and reports that copy's
 * path asynchronously. getInfoAsync resolves the path on an IO thread and delivers it on the main
 * thread. The Boolean callback gets true at subscription and false on completion or error.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;

import app.analytics2.ToastUtils2;
import app.util.FileExtUtils;
import app.util.Logger;
import app.util.StorageUtils;
import app.util3.AppUtils;
import app.util3.FileUtils;

import io.reactivex.functions.Consumer;

import java.io.File;

public class VoiceChangeAudioAsset {
    private final String tag = "VoiceChangeAudioAsset";
    private final Context context;
    private final String cachePath;

    public VoiceChangeAudioAsset(Context context) {
        this.context = context;
        this.cachePath = AppUtils.getSoundDir(context);
    }

    /**
     * The target path is the sound directory plus the asset's file name. The copy runs only when
     * that file is absent, and the file is checked again afterwards. If it is still missing, an
     * empty string is returned instead of an error.
     */
    private String resolveAssetFile(String filePath, String downloadedPath) {
        String assetPath = cachePath + File.separator + FileExtUtils.getFileName(filePath);

        File assetFile = new File(assetPath);
        // An existing file is reused as is, so a copy already present is never refreshed from the
        // assets.
        if (!FileUtils.exists(assetPath)) {
            StorageUtils.copyAssetFile(context.getAssets(), assetFile, filePath);
        }

        if (!FileUtils.exists(assetPath)) {
            Logger.error("VoiceChangeAudioAsset", "file does not exist");
            return "";
        }

        return assetPath;
    }

    private String getAssetFile(String filePath, String downloadedPath) {
        return resolveAssetFile(filePath, downloadedPath);
    }

    public io.reactivex.disposables.Disposable getInfoAsync(String filePath, String downloadedPath,
            Consumer<Boolean> callback, Consumer<String> pathCallback) {
        // The returned Disposable lets the caller cancel. fromCallable emits one path, followed by
        // completion, so pathCallback runs once before the false signal.
        return io.reactivex.Observable.fromCallable(() -> getAssetFile(filePath, downloadedPath))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    callback.accept(true);
                })
                .subscribe(pathCallback,
                        throwable -> onAsyncError(callback, throwable), () -> onAsyncComplete(callback));
    }

    /**
     * On failure the busy flag is cleared, the exception is logged and the user is shown a
     * notification naming only the exception's simple class name.
     */
    private void onAsyncError(Consumer<Boolean> callback, Throwable throwable) throws Exception {
        callback.accept(false);

        Logger.errorWithThrowable(tag, "getInfoAsync exception", throwable);
        ToastUtils2.showNotification(context,
                "VoiceChangeAudioAssetException",
                throwable.getClass().getSimpleName());
    }

    private static void onAsyncComplete(Consumer<Boolean> callback) throws Exception {
        callback.accept(false);
    }
}
