/*
 * Base for loaders that keep one parsed data object of type T, read from local storage and
 * refreshed by downloading a data file. Subclasses supply loadData, the local data path and the
 * request URL. The constructor either downloads at once, or first runs loadData on the io
 * scheduler and then fetchData on the main thread. fetchData runs loadData in the background when
 * the device is offline; otherwise it enqueues a download of the URL to getDataPath(). The
 * callbacks here add nothing to the base callback, so nothing in this class reloads the data after
 * a download finishes.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;
import android.os.Handler;

import com.jalralin.baseutils.network.retrofit.Call;

import app.export.AppPrefs;
import concurrent.TaskExecutors;
import app.image.GlLog;
import utils.NetworkUtils;
import app.util2.AppUtils;
import app.ui3.ServerPathUtils;
import strings.StringDecoder;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.entity.BaseData;

public abstract class BaseTemplateLoader<T extends BaseData> {
    private final static String TAG = StringDecoder.decode("", "");

    Context context;
    String storagePath;
    Handler handler;
    protected T data;

    public BaseTemplateLoader(Context context, Handler handler, boolean enableRemote) {
        this.context = context;
        this.handler = handler;
        // Downloaded data files live under the app download directory, and subclasses build
        // getDataPath() from it.
        this.storagePath = AppUtils.getDownloadDir(context);

        if (enableRemote) {
            // The constructor calls abstract methods, so subclass fields with initializers are not
            // yet set when fetchData or loadData first run.
            fetchData();
        } else {
            // Local data is loaded in the background first, then the remote data is fetched.
            BaseTemplateLoader loader = this;
            io.reactivex.Observable.fromCallable(() -> {
                        loader.loadData();
                        return Boolean.TRUE;
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        loader.fetchData();
                    }, error -> {

                    }, () -> {
                    });
        }
    }

    abstract void loadData();

    private void scheduleLoad() {
        // Runs on the shared background executor, not on the Rx io scheduler the constructor uses.
        TaskExecutors.background.execute(() -> {
            loadData();
            GlLog.logMessageWithTag(TAG, StringDecoder.decode("", ""));
        });
    }

    abstract String getDataPath();

    abstract String getRequestUrl(boolean subscribed);

    public void fetchData() {
        // Without a network connection only the local data is loaded.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            scheduleLoad();
            return;
        }

        String dataPath = getDataPath();
        boolean subscribed = AppPrefs.isSubscribed(context);
        // For subscribers the URL is used as given; for everyone else it is resolved through
        // ServerPathUtils first.
        String serverUrl = subscribed ? getRequestUrl(subscribed) : ServerPathUtils.resolve(getRequestUrl(subscribed));
        GlLog.logMessageWithTag(TAG, StringDecoder.decode("", "") + serverUrl);
        FileDownloadCallback callback = new FileDownloadCallback(context, serverUrl, dataPath) {
            @Override
            public void onSuccess(Call<File> call, File file) {
                super.onSuccess(call, file);
            }

            @Override
            public void onFailure(Call<File> call, Throwable error) {
                super.onFailure(call, error);
            }

            @Override
            public void onProgress(Call<File> call, long bytesWritten, long contentLength, boolean done) {
            }
        };
        // The response body is written to dataPath by FileDownloadCallback.convertResponse.
        ApiServiceProvider.getService(context).downloadFile(serverUrl).enqueue(callback);
    }


    /**
     * Called by subclasses after parsing; a null argument clears the held data.
     */
    public void setData(T data) {
        this.data = data;
    }
}
