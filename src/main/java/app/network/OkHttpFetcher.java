/*
 * Fetches a GlideUrl over OkHttp and hands Glide the response body as an InputStream. loadData
 * builds a request from the URL and its headers, saves Glide's callback, and enqueues the call
 * with this object as the OkHttp callback. onResponse or onFailure then runs on OkHttp's thread
 * and reports data or an error to Glide. cleanup closes the stream and body and clears the
 * callback, and cancel stops a call that is still in flight.
 */
package app.network;

import android.util.Log;

import com.bumptech.glide.Priority;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import com.bumptech.glide.load.data.DataFetcher;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.model.GlideUrl;
import app.util5.ContentLengthInputStream;
import com.bumptech.glide.util.Preconditions;

/**
 * A {@link DataFetcher} that loads an {@link InputStream} for a {@link GlideUrl} through a {@link Call}.
 */
public class OkHttpFetcher implements DataFetcher<InputStream>, Callback {
    private final Call.Factory callFactory;
    private final GlideUrl glideUrl;

    private InputStream stream;
    private ResponseBody response;
    /**
     * Written by loadData and read by cancel, which can run on another thread. cancel copies it
     * into a local so the null check and the call use the same reference.
     */
    private volatile Call call;
    /**
     * Set in loadData and cleared in cleanup. onResponse and onFailure call it without a null
     * check, so they must run before cleanup.
     */
    private DataFetcher.DataCallback<? super InputStream> callback;

    public OkHttpFetcher(Call.Factory callFactory, GlideUrl glideUrl) {
        this.callFactory = callFactory;
        this.glideUrl = glideUrl;
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /**
     * Closes the wrapped stream first, then the body. Either may be null if no successful response
     * ever arrived.
     */
    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ignored) {
            // ignore
        }

        if (response != null) {
            response.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }


    /**
     * The body is kept even for an error status, so cleanup can close it. A null body on a success
     * status makes checkNotNull throw. Unknown length is reported by OkHttp as -1 and passed to
     * the wrapper as is.
     */
    @Override
    public void onResponse(Call call, Response result) {
        response = result.body();
        if (result.isSuccessful()) {
            long contentLength = Preconditions.checkNotNull(response).contentLength();
            stream = ContentLengthInputStream.wrap(response.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            String statusMessage = result.message();
            // A non-2xx status, such as 404, becomes an HttpException carrying the status message
            // and code.
            callback.onLoadFailed(new HttpException(statusMessage, result.code()));
        }
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());

        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // The callback is saved before enqueueing so it is set by the time a response arrives.
        this.callback = callback;

        call = callFactory.newCall(request);
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);
    }
}
