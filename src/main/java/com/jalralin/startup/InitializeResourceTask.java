/*
 * Background startup task (isAsync true). It sets the ads flag from the release-build check,
 * queues MediaLoaderManager setup for the main thread, and starts the smooth-video,
 * pre-transcoding and file utility loaders.
 */
package com.jalralin.startup;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Keep;

import app.util3.AppUtils;
import app.util3.EventTracker;

import app.settings.AppConfig;

import app.files.FileUtils2;

import com.jalralin.mvp.presenter.PreTranscodingInfoLoader;
import com.jalralin.mvp.presenter.SmoothVideoInfoLoader;

import media.loader.MediaLoaderManager;

@Keep
public class InitializeResourceTask extends StartupTask {

    private final String TAG = "InitializeResourceTask";

    public InitializeResourceTask(Context context) {
        super(context, InitializeResourceTask.class.getName(), true);
    }

    @Override
    protected void run(String name) {
        AppConfig.enableAds = AppUtils.isReleaseBuild(mContext);

        EventTracker.trackScreen(TAG);

        delayInitTask();

        // Called only so that the singleton is created now.
        SmoothVideoInfoLoader.getInstance(mContext);
        PreTranscodingInfoLoader.sharedInstance.loadInfosAsync();
        FileUtils2.instance.init(mContext);
        EventTracker.logEvent(TAG, TAG);
    }

    private void delayInitTask() {
        // This task may run off the main thread, so MediaLoaderManager setup waits for the main
        // Looper's first idle pass. With one task queued, the idle handler removes itself after
        // running it.
        IdleTaskQueue taskQueue = new IdleTaskQueue();
        taskQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                // Ensure that MediaLoader is initialized in the main thread
                MediaLoaderManager.getInstance(mContext);
            }
        }).attachTo(Looper.getMainLooper());	}
}
