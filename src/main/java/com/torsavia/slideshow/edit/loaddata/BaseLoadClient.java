/*
 * Base for loaders that read a BaseData-typed resource from local storage and then refresh it from
 * a server. Construction loads the local copy on an io thread and then calls downloadData on the
 * main thread; downloadData either reloads locally when there is no network or downloads the
 * remote file to the subclass's local path through FileDownloadCallback. Subclasses supply the
 * local load, the local path and the remote URL, and may keep a parsed result with setData.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.network.retrofit.Call;

import utils.NetworkUtils;

import java.io.File;
import java.util.concurrent.Callable;

import app.gl.DebugLog;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

import app.util2.AppUtils;

import app.prefs3.SettingsStore;

import app.ui3.ServerPathUtils;

import strings.StringDecoder;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import concurrent.TaskExecutors;

public abstract class BaseLoadClient<T extends BaseData> {
    private static final String TAG = StringDecoder.decode("", "");
    String cacheDir;
    Context context;
    Handler handler;

    protected T data;

    public BaseLoadClient(Context context, Handler messageHandler, boolean isLocalEnv) {
        this.context = context;
        this.handler = messageHandler;
        this.cacheDir = AppUtils.getThumbDir(context);
        // 后台加载数据，完成后在主线程检查并下载更新
        Observable.fromCallable(new Callable<Boolean>() {
            public Boolean call() {
                BaseLoadClient.this.loadData();
                return Boolean.TRUE;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean bool) {
                BaseLoadClient.this.downloadData();
            }
        }, new Consumer<Throwable>() {
            // If loadData throws, this handler receives it and does nothing, so downloadData is
            // skipped for that construction.
            @Override
            public void accept(Throwable th) {
            }
        }, new Action() {
            @Override
            public void run() {
            }
        });
    }

    abstract void loadData();

    abstract String getLocalPath();

    /**
     * The flag tells the subclass which environment the URL is for; only a non-local URL is passed
     * through ServerPathUtils.resolve afterwards.
     */
    abstract String getRemoteUrl(boolean isLocalEnv);

    private void loadDataAsync() {
        TaskExecutors.background.execute(new Runnable() {
            @Override
            public void run() {
                BaseLoadClient.this.loadData();
                DebugLog.logDebugTagged(BaseLoadClient.TAG, StringDecoder.decode("", ""));
            }
        });
    }

    public void downloadData() {
        // Without network the locally stored copy is reloaded on a background executor instead of
        // downloading, so loadData runs once more after the constructor's own call.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            loadDataAsync();
            return;
        }
        final String path = getLocalPath();
        final boolean isLocalEnv = SettingsStore.isLocalEnvironment(this.context);
        String url;
        // In the local environment the subclass URL is used as given; otherwise ServerPathUtils
        // resolves it before the request.
        if (isLocalEnv) {
            url = getRemoteUrl(isLocalEnv);
        } else {
            url = ServerPathUtils.resolve(getRemoteUrl(isLocalEnv));
        }
        DebugLog.logDebugTagged(TAG, StringDecoder.decode("", "") + url);
        // The download is queued asynchronously; FileDownloadCallback, built with the URL and the
        // target path, handles success and failure, while progress reports are ignored here.
        ApiServiceProvider.getService(this.context).downloadFile(url).enqueue(new FileDownloadCallback(this.context, url, path) {
            @Override
            public void onSuccess(Call<File> requestCall, File file) {
                super.onSuccess(requestCall, file);
            }

            @Override
            public void onFailure(Call<File> requestCall, Throwable th) {
                super.onFailure(requestCall, th);
            }

            @Override
            public void onProgress(Call<File> requestCall, long bytesRead, long contentLength, boolean done) {
            }
        });
    }

    public void setData(T t) {
        this.data = t;
    }

}
