/*
 * Retrofit endpoint that GETs a full URL with @Streaming, so the body is not buffered whole.
 */
package network.api;

import com.jalralin.baseutils.network.retrofit.Call;

import java.io.File;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @GET
    @Streaming
    Call<File> downloadFile(@Url String url);
}
