/*
 * Background startup task (isAsync true) that runs the feature-support check and then the one-time
 * GPU info prefetch.
 */
package com.jalralin.startup;

import android.content.Context;

import androidx.annotation.Keep;

import app.util3.EventTracker;

import com.jalralin.instashot.common.FeatureSupportChecker;

@Keep
public class InitializeLibTask extends StartupTask {

    private final String TAG = "InitializePublicLibraryTask";

    public InitializeLibTask(Context context) {
        super(context, InitializeLibTask.class.getName(), true);
    }

    @Override
    protected void run(String name) {
        EventTracker.trackScreen(TAG);

        // The result is discarded; the call is made only for its effect.
        FeatureSupportChecker.isSupported(mContext);

        final GpuInfoPrefetcher gpuInfoPrefetcher = new GpuInfoPrefetcher(mContext);
        gpuInfoPrefetcher.prefetch();

        EventTracker.logEvent(TAG, TAG);
    }
}
