/*
 * Lazily builds one shared network client and DownloadService under a class-wide lock, so
 * concurrent callers get the same service object.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.ServiceBuilder;
import com.jalralin.baseutils.network.retrofit.ServiceHolder;

import app.ui3.ServerPathUtils;
import network.api.DownloadService;
import strings.StringDecoder;

public class ApiServiceProvider {

    private static DownloadService service;

    private ApiServiceProvider() {
    }

    public static DownloadService getService(Context context) {
        synchronized (ApiServiceProvider.class) {
            // The shared client is rebuilt when it was cleared elsewhere.
            if (service == null || ServiceHolder.defaultRetrofit == null) {
                String baseUrl = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                // The base URL comes from resolving a fixed path; the new client replaces
                // ServiceHolder.defaultRetrofit for every other user of that static field.
                ServiceHolder.defaultRetrofit = new ServiceBuilder(context)
                        .setBaseUrl(baseUrl)
                        .build();

                service = ServiceHolder.create(DownloadService.class);
            }
        }

        return service;
    }
}
