/*
 * Turns a Retrofit call that returns a raw ResponseBody into a typed Call<T> whose callback
 * receives progress, success and failure. Both enqueue methods hand the delegate a
 * CallbackAdapter, which wraps a non-null body in a ProgressSource and asks the caller's Callback
 * to convert it. ProgressSource reports read progress through the same adapter, throttled by the
 * chosen interval. Each notification is posted as a Runnable to callbackExecutor, so the caller's
 * callback methods run there rather than on the delegate's callback thread. The canceled flag is
 * written by cancel() and read by ProgressSource.
 */
package com.jalralin.baseutils.network.retrofit;

import java.util.concurrent.Executor;

import retrofit2.Response;

import okhttp3.ResponseBody;

final class ExecutorCall<T> implements Call<T> {

  /**
   * Checked by ProgressSource to stop progress reports; cancel() sets it.
   */
  volatile boolean canceled;
  /**
   * Every success, failure and progress notification is executed on this executor; clones reuse
   * it.
   */
  final Executor callbackExecutor;
  private final retrofit2.Call<ResponseBody> delegate;

  ExecutorCall(Executor callbackExecutor, retrofit2.Call<ResponseBody> delegate) {
    this.callbackExecutor = callbackExecutor;
    this.delegate = delegate;
  }

  @Override public boolean isExecuted() {
    return delegate.isExecuted();
  }

  @Override public void cancel() {
    // Set before cancelling the delegate so that progress reports stop even while the body is
    // still being converted.
    canceled = true;
    delegate.cancel();
  }

  /**
   * Wraps a fresh clone of the delegate with the same executor; the new wrapper's canceled flag
   * starts false.
   */
  @Override public Call<T> clone() {
    return new ExecutorCall<>(callbackExecutor, delegate.clone());
  }

  /**
   * interval is a fraction of the content length, so 0.05 asks for a report about every 5%; a null
   * callback throws before anything is enqueued.
   */
  public void enqueueWithProgress(float interval, Callback<T> callback) {
    Utils.checkNotNull(callback, "callback==null");
    delegate.enqueue(new CallbackAdapter<>(this, interval, callback));
  }

  @Override public boolean isCanceled() {
    return delegate.isCanceled();
  }

  // Progress is reported about every 1% of the response body.
  @Override public void enqueue(Callback<T> callback) {
    enqueueWithProgress(0.01F, callback);
  }

  /**
   * Receives the delegate's raw results on its thread and forwards them, typed, to the caller's
   * Callback through callbackExecutor.
   */
  static class CallbackAdapter<T> implements retrofit2.Callback<ResponseBody> {
    final ExecutorCall<T> executorCall;
    final float progressInterval;
    final Callback<T> callback;

    CallbackAdapter(ExecutorCall<T> call, float interval, Callback<T> callback) {
      this.executorCall = call;
      this.progressInterval = interval;
      this.callback = callback;
    }

    // Called with the response; only errors thrown while converting the body are reported.
    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
      // Marks that a result was already posted, so a later throw, for example from the executor,
      // cannot post a second failure.
      boolean notified = false;
      try {
        if (response.body() != null) {
          ProgressSource progressSource = new ProgressSource(this, response.body());
          // Conversion runs here on the delegate's callback thread, reading the body through
          // ProgressSource; anything it throws becomes a failure.
          T data = callback.convertResponse(executorCall, progressSource);
          notified = true;
          if (data != null) {
            notifySuccess(data);
          } else {
            notifyFailure(new NullPointerException("callback.convert return null"));
          }
        } else {
          // Set before posting so that an error thrown while posting is not reported again.
          notified = true;
          notifyFailure(new retrofit2.HttpException(response));
        }
      } catch (Throwable throwable) {
        if (!notified) {
          notifyFailure(throwable);
        }
      }
    }

    // Called when the request failed.
    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable throwable) {
      notifyFailure(throwable);
    }

    private void notifySuccess(T data) {
      executorCall.callbackExecutor.execute(new SuccessRunnable<>(this, data));
    }

    private void notifyFailure(Throwable throwable) {
      executorCall.callbackExecutor.execute(new FailureRunnable<>(this, throwable));
    }

    final void notifyProgress(long progress, long total, boolean isDone) {
      executorCall.callbackExecutor.execute(new ProgressRunnable<>(this, progress, total, isDone));
    }

    static class ProgressSource extends FrameData {

      long totalBytesRead;
      final CallbackAdapter adapter;

      ProgressSource(CallbackAdapter adapter, ResponseBody responseBody) {
        super(responseBody);
        this.adapter = adapter;
      }

      // Reports only once at least progressInterval of the body was read since the last report.
      @Override
      protected void onRead(long bytesRead, long contentLength, boolean done) {
        // After cancel() progress stops, but the success or failure result is still posted.
        if (adapter.executorCall.canceled) {
          return;
        }
        // Example: contentLength 2000 and interval 0.01 give a threshold of 20, so a report fires
        // once more than 20 bytes were read since the last one; a negative contentLength makes
        // every call report.
        float read = (bytesRead - totalBytesRead);
        if (read > adapter.progressInterval * contentLength || done) {
          // Remembers the position of the last report, which the next threshold is measured from.
          totalBytesRead = bytesRead;
          adapter.notifyProgress(bytesRead, contentLength, done);
        }
      }
    }

    static class SuccessRunnable<T> implements Runnable {

      final CallbackAdapter<T> callbackAdapter;
      final T data;

      SuccessRunnable(CallbackAdapter<T> adapter, T data) {
        this.callbackAdapter = adapter;
        this.data = data;
      }

      @Override
      public void run() {
        callbackAdapter.callback.onSuccess(callbackAdapter.executorCall, data);
      }
    }

    static class FailureRunnable<T> implements Runnable {

      final CallbackAdapter<T> callbackAdapter;
      final Throwable error;

      FailureRunnable(CallbackAdapter<T> adapter, Throwable error) {
        this.callbackAdapter = adapter;
        this.error = error;
      }

      @Override
      public void run() {
        callbackAdapter.callback.onFailure(callbackAdapter.executorCall, error);
      }
    }

    static class ProgressRunnable<T> implements Runnable {

      final CallbackAdapter<T> callbackAdapter;
      final long bytesRead;
      final long contentLength;
      final boolean done;

      ProgressRunnable(CallbackAdapter<T> adapter, long bytesRead, long contentLength, boolean done) {
        this.callbackAdapter = adapter;
        this.bytesRead = bytesRead;
        this.contentLength = contentLength;
        this.done = done;
      }

      @Override
      public void run() {
        callbackAdapter.callback.onProgress(callbackAdapter.executorCall, bytesRead, contentLength, done);
      }
    }
  }
}
