package com.jalralin.baseutils.network.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Lets service methods return Call: the raw response body goes to the callback's convertResponse,
 * and the callbacks run on Retrofit's callback executor, the main thread when it has none.
 */
final class ExecutorCallAdapterFactory extends CallAdapter.Factory {
    static final CallAdapter.Factory FACTORY = new ExecutorCallAdapterFactory();

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Call.class) {
            return null;
        }
        Executor executor = retrofit.callbackExecutor();
        if (executor == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            executor = handler::post;
        }
        final Executor callbackExecutor = executor;
        return new CallAdapter<ResponseBody, Call<?>>() {
            @Override
            public Type responseType() {
                return ResponseBody.class;
            }

            @Override
            public Call<?> adapt(retrofit2.Call<ResponseBody> call) {
                return new ExecutorCall<>(callbackExecutor, call);
            }
        };
    }
}
