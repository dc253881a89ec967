/*
 * Declares two streaming GET endpoints, one returning the raw OkHttp body and one a File through
 * the library's Call type. Each @Url argument is resolved against the base URL. A provider builds
 * the service once and shares it.
 */
package app.download;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.Call;
import com.jalralin.baseutils.network.retrofit.ServiceBuilder;

import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

    @GET
    @Streaming
    retrofit2.Call<ResponseBody> downloadResponseBody(@Url String downloadUrl);

    @GET
    @Streaming
    Call<File> downloadFile(@Url String downloadUrl);

    class DownloadApiProvider {
        private static volatile DownloadApi instance;

        public static DownloadApi getInstance(Context context) {
            // Double-checked locking on the volatile field means the Context from the first call
            // builds the service, and Contexts passed to later calls are ignored.
            if (instance == null) {
                synchronized (DownloadApi.class) {
                    if (instance == null) {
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
