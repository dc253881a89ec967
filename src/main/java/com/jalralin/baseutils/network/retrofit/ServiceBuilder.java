/*
 * Builds a Retrofit instance from a base URL, an OkHttp client with fixed timeouts and request
 * limit, a Gson converter and two call adapters. Calls are created through an OpData factory whose
 * resolveUrl can send a request to another host by looking up a key in the headers list.
 */
package com.jalralin.baseutils.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceBuilder {
    private String baseUrl = "";
    private final List<Map<String, String>> headers = new ArrayList<>();
    private final Context context;

    public ServiceBuilder(Context context) {
        this.context = context;
    }

    private OkHttpClient buildClient() {
        Dispatcher dispatcher = new Dispatcher();
        // Caps this client at six requests running at once; the rest wait in the dispatcher's
        // queue.
        dispatcher.setMaxRequests(6);
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new RequestInterceptor(context))
                .retryOnConnectionFailure(true)
                .cache(null)
                .build();
    }

    // Returns the value of the first map holding the key, or null.
    private String getHeader(String key) {
        for (int i = 0; i < headers.size(); i++) {
            Map<String, String> header = headers.get(i);
            if (header.containsKey(key)) {
                return header.get(key);
            }
        }
        return null;
    }

    public Retrofit build() {
        // serializeNulls makes Gson write null fields into request bodies instead of leaving them
        // out.
        Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").serializeNulls().create();
        OkHttpClient client = buildClient();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(new OpData(client) {
                    @Override
                    protected HttpUrl resolveUrl(String key, Request request) {
                        // A non-empty key swaps baseUrl in the request URL for the header value
                        // mapped to that key; an empty or unmapped key returns null.
                        String header = !TextUtils.isEmpty(key) ? ServiceBuilder.this.getHeader(key) : null;
                        return header != null ? HttpUrl.parse(request.url().toString().replace(ServiceBuilder.this.baseUrl, header)) : null;
                    }
                })
                .addCallAdapterFactory(ExecutorCallAdapterFactory.FACTORY)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Must be called before build(): Retrofit rejects the default empty string as a base URL.
     */
    public ServiceBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }
}
