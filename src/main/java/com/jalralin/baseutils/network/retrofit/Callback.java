package com.jalralin.baseutils.network.retrofit;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * convertResponse runs on the network thread while the body is read; the other methods run on the
 * call's callback executor.
 */
public interface Callback<T> {

    T convertResponse(Call<T> call, ResponseBody body) throws IOException;

    void onProgress(Call<T> call, long bytesRead, long contentLength, boolean done);

    void onSuccess(Call<T> call, T result);

    void onFailure(Call<T> call, Throwable throwable);
}
