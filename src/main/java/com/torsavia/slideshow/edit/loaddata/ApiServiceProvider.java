package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.baseutils.network.retrofit.ClientBuilder;
import com.jalralin.baseutils.network.retrofit.ServiceClient;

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
            if (service == null || ServiceClient.client == null) {
                String baseUrl = ServerPathUtils.resolve(StringDecoder.decode("", ""));
                ServiceClient.client = new ClientBuilder(context)
                        .baseUrl(baseUrl)
                        .build();

                service = ServiceClient.create(DownloadService.class);
            }
        }

        return service;
    }
}
