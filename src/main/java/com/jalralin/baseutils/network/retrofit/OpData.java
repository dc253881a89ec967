package com.jalralin.baseutils.network.retrofit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Call factory that lets a request name another base URL: the value of its URL_KEY header is
 * handed to resolveUrl, and a non-null result replaces the request URL. The header is not sent.
 */
abstract class OpData implements okhttp3.Call.Factory {
    static final String URL_KEY = "Base-Url-Key";

    private final OkHttpClient client;

    OpData(OkHttpClient client) {
        this.client = client;
    }

    protected abstract HttpUrl resolveUrl(String key, Request request);

    @Override
    public okhttp3.Call newCall(Request request) {
        String key = request.header(URL_KEY);
        if (key != null) {
            HttpUrl url = resolveUrl(key, request);
            Request.Builder builder = request.newBuilder().removeHeader(URL_KEY);
            if (url != null) {
                builder.url(url);
            }
            request = builder.build();
        }
        return client.newCall(request);
    }
}
