/*
 * Replaces the User-Agent header of every outgoing request with a string computed once, at
 * construction.
 */
package com.jalralin.baseutils.network.retrofit;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends "versionName/androidRelease/device" as the User-Agent of every request.
 */
class RequestInterceptor implements Interceptor {
    private final String userAgent;

    RequestInterceptor(Context context) {
        this.userAgent = Utils.getUserAgent(context.getApplicationContext());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
