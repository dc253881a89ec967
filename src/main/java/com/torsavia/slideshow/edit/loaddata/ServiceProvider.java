package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import app.editor.PathPrefix;

import com.jalralin.baseutils.network.retrofit.BlurChain;
import com.jalralin.baseutils.network.retrofit.PropertyNotifier;

import strings.StringDecoder;

import api.DownloadService;

public class ServiceProvider {
    private static DownloadService service;

    private ServiceProvider() {

    }

    public static DownloadService getService(Context context) {
        synchronized (ServiceProvider.class) {
            if (service == null || BlurChain.instance == null) {
                BlurChain.instance = new PropertyNotifier(context)
                        .baseUrl(PathPrefix.applyPrefix(StringDecoder.decode("", "")))
                        .build();
                service = BlurChain.create(DownloadService.class);
            }
        }
        return service;
    }

}
