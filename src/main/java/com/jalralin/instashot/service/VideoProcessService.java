package com.jalralin.instashot.service;

import android.app.Service;

import delegate.ServiceDelegate;

/**
 * The service that saves a video with the hardware codec path; clients bind to it through
 * VideoServiceClient.
 */
public class VideoProcessService extends MessengerService {

    @Override
    ServiceDelegate createDelegate(Service service) {
        return new HwVideoServiceHandler(service);
    }
}
