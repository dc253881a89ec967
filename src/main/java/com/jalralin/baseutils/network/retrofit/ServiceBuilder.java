package com.jalralin.baseutils.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jh.s_2;

import rg.a0_2;
import rg.t_2;
import rg.x_2;

public class ServiceBuilder {
    private String baseUrl = "";
    private final List<Map<String, String>> headers = new ArrayList<>();
    private final Context context;

    public ServiceBuilder(Context context) {
        this.context = context;
    }

    /**
     * Dispatcher limited to 6 concurrent requests; connect, read and write timeouts are 30 seconds
     * each.
     */
    private x_2 buildClient() {
        rg.n_2 dispatcher = new rg.n_2();
        dispatcher.j(6);
        return new x_2.b_2()
                .e(dispatcher)
                .d(30, TimeUnit.SECONDS)
                .f(30, TimeUnit.SECONDS)
                .h(30, TimeUnit.SECONDS)
                .a(new RequestInterceptor(context))
                .g(true)
                .c(null)
                .b();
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

    public s_2 build() {
        // The date pattern uses hh, a 12-hour clock, with no AM/PM marker.
        Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").serializeNulls().create();
        x_2 client = buildClient();
        return new s_2.b_2()
                .c(baseUrl)
                .f(new OpData(client) {
                    @Override
                    protected t_2 resolveUrl(String key, a0_2 request) {
                        // A non-empty key swaps baseUrl in the request URL for the header value
                        // mapped to that key; an empty key returns null.
                        return !TextUtils.isEmpty(key) ? t_2.l(request.i().toString().replace(ServiceBuilder.this.baseUrl, ServiceBuilder.this.getHeader(key))) : null;
                    }
                })
                .a(VersionUtils.FACTORY)
                .b(lh.a_2.f(gson))
                .a(kh.h_2.d())
                .a(BaseStateOp.FACTORY)
                .e();
    }

    /**
     * Must be set before build(); the empty default leaves the base URL empty.
     */
    public ServiceBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }
}
