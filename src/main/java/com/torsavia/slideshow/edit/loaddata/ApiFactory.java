/*
 * Builds and caches one DownloadService per process. getService creates the shared Retrofit
 * instance in ServiceHolder with the configured base URL and derives the service from it.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import app.ui3.ServerPathUtils;

import com.jalralin.baseutils.network.retrofit.ServiceBuilder;
import com.jalralin.baseutils.network.retrofit.ServiceHolder;

import network.api.DownloadService;

/**
 * Holds one lazily built DownloadService for the whole process.
 */
public class ApiFactory {
    private static DownloadService service;

    private ApiFactory() {
    }

    public static DownloadService getService(Context context) {
        synchronized (ApiFactory.class) {
            // A rebuild happens when either one is null. If ServiceHolder.defaultRetrofit was
            // cleared elsewhere, the service is recreated on the new instance.
            if (service == null || ServiceHolder.defaultRetrofit == null) {
                ServiceHolder.defaultRetrofit = new ServiceBuilder(context)
                        .setBaseUrl(ServerPathUtils.replaceHost("https://app-config.example/SlideShow/")).build();
                service = ServiceHolder.create(DownloadService.class);
            }
        }
        return service;
    }
}
