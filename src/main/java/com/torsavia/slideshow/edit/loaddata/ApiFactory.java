package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import urls.UrlUtils;

import com.jalralin.baseutils.network.retrofit.ServiceBuilder;
import com.jalralin.baseutils.network.retrofit.ServiceHolder;

import api.ApiService;

/**
 * Holds one lazily built ApiService for the whole process.
 */
public class ApiFactory {
    private static ApiService getService;

    private ApiFactory() {
    }

    public static ApiService getService(Context context) {
        synchronized (ApiFactory.class) {
            // Rebuilds the service when the shared default Retrofit instance was cleared
            // elsewhere, so the service is never left on a stale client. The lock stops two
            // threads from building it at once.
            if (getService == null || ServiceHolder.defaultRetrofit == null) {
                ServiceHolder.defaultRetrofit = new ServiceBuilder(context)
                        .setBaseUrl(UrlUtils.buildUrl("https://app-config.example/SlideShow/")).build();
                getService = ServiceHolder.create(ApiService.class);
            }
        }
        return getService;
    }
}
