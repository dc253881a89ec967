package app.download;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.ServiceBuilder;

import java.io.File;

import app.http.DynamicUrl;
import app.http.HttpGet;
import app.http.Streaming;
import app.httpclient.ResponseBody;
import app.rest.HttpCall;

/**
 * Both calls stream the body instead of buffering it, and each takes a full URL that replaces the
 * base URL.
 */
public interface DownloadApi {

    @HttpGet
    @Streaming
    HttpCall<ResponseBody> downloadResponseBody(@DynamicUrl String downloadUrl);

    @HttpGet
    @Streaming
    Call<File> downloadFile(@DynamicUrl String downloadUrl);

    class DownloadApiProvider {
        private static volatile DownloadApi instance;

        /**
         * Double-checked locking; the volatile field makes sure other threads see a fully built
         * instance.
         */
        public static DownloadApi getInstance(Context context) {
            if (instance == null) {
                synchronized (DownloadApi.class) {
                    if (instance == null) {
                        // The base URL is required by the builder but every call supplies its own
                        // dynamic URL.
                        instance = new ServiceBuilder(context)
                                .setBaseUrl("https://download.example")
                                .build()
                                .create(DownloadApi.class);
                    }
                }
            }
            return instance;
        }
    }
}
