/*
 * Runs one-time process setup in two stages guarded by static flags. init marks core setup done,
 * then initializes analytics, ClipWrapper, Bootstrap and the AdSdk with this app's options;
 * getStoredFlag and loadImage are handed to the SDK as method references. initForActivity runs
 * init first if it has not run, then starts AdSdk and analytics once, using the first activity
 * that calls it.
 */
package com.torsavia.slideshow.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import adconfig.AdOptions;

import adsdk.AdSdk;

import app.log.AnalyticsHelper;

import app.export.AppPrefs;
import app.slideshow.ClipWrapper;
import app.slideshow.RateHelper;

import startup.Bootstrap;

public class GlitchInitializer {

    private static boolean coreInitialized = false;
    private static boolean activityInitialized = false;

    public static void init(Application application) {
        if (coreInitialized) {
            return;
        }
        // Set before the calls below, so a nested call to init made while they run returns
        // immediately.
        coreInitialized = true;
        AnalyticsHelper.initAnalytics(application);
        ClipWrapper.init();
        Bootstrap.run();
        AdSdk.init(application, "GlitchVideo",
                GlitchInitializer::getStoredFlag,
                RateHelper.getInstance(),
                new NoOpCallback(),
                GlitchInitializer::loadImage,
                new AdOptions()
                        .setInitialDelay(0)
                        .setMinShowTime(600)
                        .setLoadTimeout(5000)
                        .setPreloadEnabled(true)
                        .setEnabled(true));
    }

    public static void initForActivity(Activity activity) {
        // Ensures core setup exists even when no earlier call to init was made.
        if (!coreInitialized) {
            init(activity.getApplication());
        }
        if (activityInitialized) {
            return;
        }
        activityInitialized = true;
        AdSdk.start(activity.getApplicationContext());
        AnalyticsHelper.ensureFetched();
    }

    private static boolean getStoredFlag() {
        // Reads a stored boolean, false when nothing has been saved.
        return AppPrefs.getBoolean("bMcDJGFn", false);
    }

    private static void loadImage(Context context, ImageView imageView, String url) {
        // Passed to AdSdk.init as the image loader, receiving the context, target view and url of
        // each request.
        com.bumptech.glide.Glide.with(context).load(url).into(imageView);
    }
}
