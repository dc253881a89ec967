package com.jalralin.mvp.presenter;

import android.content.Context;

import app.report.CrashReporter;
import app.util.AppLog;
import app.util.PathUtils;
import app.util.StorageInfo;
import app.util2.AppUtils;
import app.util2.FileUtils;

import java.io.File;

import kh.h_2;

import oh.b_2;

import io.reactivex.functions.Consumer;

import strings.StringDecoder;

public class AssetPathLoader
{
    private final Context context;
    private final String cacheDir;
    private final String logTag = StringDecoder.decode("", "");

    public AssetPathLoader(Context c)
    {
        context = c;
        cacheDir = AppUtils.getExportDir(c);
    }

    public b_2 loadAssetPathAsync(String assetPath, String expectedMd5,
                                  Consumer<Boolean> onResult,
                                  Consumer<String> onPath)
    {
        return h_2.n(() -> loadAssetPath(assetPath, expectedMd5))
                .C(ei.a_2.b())
                .s(nh.a_2.a())
                .k(result -> notifySuccess(onResult, result))
                .z(onPath, error -> notifyError(onResult, error), () -> notifyFailure(onResult));
    }

    private String loadAssetPath(String assetPath, String expectedMd5)
    {
        return copyAssetToCache(assetPath, expectedMd5);
    }

    private String copyAssetToCache(String assetName, String expectedMd5)
    {
        String outputPath = cacheDir + File.separator + PathUtils.getName(assetName);
        File outputFile = new File(outputPath);
        if(!FileUtils.fileExists(outputPath))
        {
            StorageInfo.copyAsset(context.getAssets(), outputFile, assetName);
        }
        if(!FileUtils.fileExists(outputPath))
        {
            outputPath = "";
            AppLog.info(logTag, StringDecoder.decode("", ""));
        }
        return outputPath;
    }

    private static void notifySuccess(Consumer<Boolean> onResult, b_2 disposable)
    {
        onResult.accept(Boolean.TRUE);
    }

    private void notifyError(Consumer<Boolean> onResult, Throwable difference)
    {
        onResult.accept(Boolean.FALSE);
        AppLog.error(logTag, StringDecoder.decode("", ""), difference);
        CrashReporter.logEvent(context, StringDecoder.decode("", ""), difference.getClass().getSimpleName());
    }

    private static void notifyFailure(Consumer<Boolean> onResult)
    {
        onResult.accept(Boolean.FALSE);
    }
}
