/*
 * Base class for loaders that read templates of a BaseData type and then refresh them from the
 * server. The constructor runs the subclass's loadTemplates on an IO thread, then calls download()
 * on the main thread. When offline, download() reloads local templates on a background executor.
 * When online, it enqueues a file download to the subclass's local path. Errors in the first load
 * are swallowed, and in that case download() is never reached.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.network.retrofit.Call;

import app.ui3.ServerPathUtils;
import app.export2.SettingsPrefs;
import app.gl.DebugLog;
import utils.NetworkUtils;
import app.util2.AppUtils;

import io.reactivex.Observable;

import strings.StringDecoder;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import io.reactivex.schedulers.Schedulers;

import concurrent.TaskExecutors;

public abstract class TemplateLoader<T extends BaseData> {
    private static final String logTag = StringDecoder.decode("", "");
    protected T data;

    Context context;
    Handler handler;
    String cachePath;

    public TemplateLoader(Context context, Handler handler, boolean asyncLoad) {
        this.context = context;
        this.handler = handler;
        cachePath = AppUtils.getDownloadDir(context);

        // A Callable that throws skips onLoaded and goes to the empty onError.
        Observable.fromCallable(this::loadInTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded, TemplateLoader::onError, TemplateLoader::onComplete);
    }

    private void runLoad() {
        loadTemplates();
        DebugLog.logDebugTagged(logTag, StringDecoder.decode("", ""));
    }

    /**
     * Always yields true. onLoaded ignores the value.
     */
    private Boolean loadInTask() {
        loadTemplates();
        return true;
    }

    private void onLoaded(Boolean isSuccess) {
        download();
    }

    private static void onError(Throwable throwable) {

    }

    private static void onComplete() {

    }

    /**
     * Used only on the offline path, so the local templates are read again when the network is
     * unavailable.
     */
    private void submitLoad() {
        TaskExecutors.background.execute(this::runLoad);
    }

    abstract String getTemplatePath();

    abstract String getVariantName(boolean useV3);

    abstract void loadTemplates();

    public void download() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            submitLoad();
            return;
        }

        final String localPath = getTemplatePath();
        // When this flag is set, the subclass's variant name is used directly as the URL.
        // Otherwise the name is first resolved through ServerPathUtils.
        final boolean useV3 = SettingsPrefs.getBoolPrefFalseR2(context);
        final String variantName = getVariantName(useV3);
        final String url = useV3 ? variantName : ServerPathUtils.resolve(variantName);

        DebugLog.logDebugTagged(logTag, StringDecoder.decode("", "") + url);
        // Each override here only defers to FileDownloadCallback, and the progress callback
        // ignores the byte counts.
        ServiceProvider.getService(context).downloadFile(url).enqueue(new FileDownloadCallback(context, url, localPath) {
            @Override
            public void onProgress(Call<File> call, long bytesRead, long contentLength, boolean done) {
            }

            @Override
            public void onFailure(Call<File> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(Call<File> call, File file) {
                super.onSuccess(call, file);
            }
        });
    }

    public void setData(T data) {
        this.data = data;
    }
}
