/*
 * Copies a named app asset into the export directory on a background thread and hands the
 * resulting path to the caller on the main thread. loadAssetPathAsync wraps copyAssetToCache in an
 * Observable. onResult receives TRUE when the subscription starts, and FALSE on error or on
 * completion. onPath receives the path string, which is empty when no file exists after the copy.
 */
package com.jalralin.mvp.presenter;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import android.content.Context;

import app.report.CrashReporter;
import app.util.AppLog;
import app.util.PathUtils;
import app.util.StorageInfo;
import app.util2.AppUtils;
import app.util.FileUtils2;

import java.io.File;



import io.reactivex.functions.Consumer;

import strings.StringDecoder;

public class AssetPathLoader
{
    private final Context context;
    /**
     * Resolved once in the constructor, and every copied asset is written directly into this
     * directory.
     */
    private final String cacheDir;
    private final String logTag = StringDecoder.decode("", "");

    public AssetPathLoader(Context c)
    {
        context = c;
        cacheDir = AppUtils.getExportDir(c);
    }

    public Disposable loadAssetPathAsync(String assetPath, String expectedMd5,
                                  Consumer<Boolean> onResult,
                                  Consumer<String> onPath)
    {
        // notifySuccess fires as soon as subscribe is called, before the copy has finished.
        // onPath, the error handler and completion are then delivered on the main thread.
        return Observable.fromCallable(() -> loadAssetPath(assetPath, expectedMd5))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(result -> notifySuccess(onResult, result))
                .subscribe(onPath, error -> notifyError(onResult, error), () -> notifyFailure(onResult));
    }

    private String loadAssetPath(String assetPath, String expectedMd5)
    {
        return copyAssetToCache(assetPath, expectedMd5);
    }

    private String copyAssetToCache(String assetName, String expectedMd5)
    {
        // The file name comes from PathUtils.getName on the asset path. A file already at that
        // path is reused without being copied again.
        String outputPath = cacheDir + File.separator + PathUtils.getName(assetName);
        File outputFile = new File(outputPath);
        if(!FileUtils2.fileExists(outputPath))
        {
            StorageInfo.copyAsset(context.getAssets(), outputFile, assetName);
        }
        // Checked again after the copy so that a failed copy is reported as an empty string
        // instead of a path to a missing file.
        if(!FileUtils2.fileExists(outputPath))
        {
            outputPath = "";
            AppLog.info(logTag, StringDecoder.decode("", ""));
        }
        return outputPath;
    }

    private static void notifySuccess(Consumer<Boolean> onResult, Disposable disposable) throws Exception
    {
        onResult.accept(Boolean.TRUE);
    }

    private void notifyError(Consumer<Boolean> onResult, Throwable difference) throws Exception
    {
        onResult.accept(Boolean.FALSE);
        AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), difference);
        CrashReporter.logEvent(context, StringDecoder.decode("", ""), difference.getClass().getSimpleName());
    }

    /**
     * Completion follows each successful onPath delivery, so onResult also receives FALSE after a
     * path has arrived.
     */
    private static void notifyFailure(Consumer<Boolean> onResult) throws Exception
    {
        onResult.accept(Boolean.FALSE);
    }
}
