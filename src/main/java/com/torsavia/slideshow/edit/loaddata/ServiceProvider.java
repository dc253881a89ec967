/*
 * Builds the shared DownloadService lazily and hands it out, building it again under a class-wide
 * lock whenever it or the holder's default Retrofit instance is missing.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import app.ui3.ServerPathUtils;

import com.jalralin.baseutils.network.retrofit.ServiceHolder;
import com.jalralin.baseutils.network.retrofit.ServiceBuilder;

import strings.StringDecoder;

import network.api.DownloadService;

public class ServiceProvider {
    private static DownloadService service;

    private ServiceProvider() {

    }

    public static DownloadService getService(Context context) {
        synchronized (ServiceProvider.class) {
            // A rebuild replaces ServiceHolder.defaultRetrofit, which is also what other code
            // using that holder sees.
            if (service == null || ServiceHolder.defaultRetrofit == null) {
                ServiceHolder.defaultRetrofit = new ServiceBuilder(context)
                        .setBaseUrl(ServerPathUtils.resolve(StringDecoder.decode("", "")))
                        .build();
                // Created only after the holder's default instance has been set just above.
                service = ServiceHolder.create(DownloadService.class);
            }
        }
        return service;
    }

}
