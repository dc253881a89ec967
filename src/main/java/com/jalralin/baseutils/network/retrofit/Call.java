package com.jalralin.baseutils.network.retrofit;

/**
 * A download request whose callbacks run on the main thread; ExecutorCall is the implementation.
 */
public interface Call<T> extends Cloneable {

    boolean isExecuted();

    void cancel();

    boolean isCanceled();

    Call<T> clone();

    /** Reports progress about every 1% of the response body. */
    void enqueue(Callback<T> callback);
}
