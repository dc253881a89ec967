/*
 * Sets up app-wide services once per process, then activity-bound services once for the first
 * activity passed in. init wires the bridge with two config keys and sets up analytics, server
 * paths and ads. It then starts a remote-config fetch whose gate is a stored boolean flag.
 * initActivity runs init first if needed, so either call order works. Two static flags make repeat
 * calls return early.
 */
package com.torsavia.slideshow.application;

import android.app.Activity;
import android.app.Application;

import app.ads.config.AdSetup;
import app.log.AnalyticsHelper;
import app.bridge.BridgeManager;
import app.ui3.ServerPathUtils;
import app.ui3.PrefsSettings;
import app.util2.PreferenceHelper;
import app.build.BuildFlags;

import app.billing.PurchaseManager;

import config.AppConfig;
import config.Reporter;

import strings.StringDecoder;

import adsettings.AdPreferences;
import options.RequestOptions;

import remoteconfig.RemoteConfigFetcher;

public class AppInitializer {
    private static boolean initialized;
    private static boolean activityInitialized;

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        // The flag is set before any setup, so a repeat call returns at once even if a later step
        // throws.
        initialized = true;
        BridgeManager.INSTANCE.initialize((Application) application.getApplicationContext(), false,
                AppConfig.INSTANCE.getPrimaryKey(),
                AppConfig.INSTANCE.getSecondaryKey());
        AnalyticsHelper.initAnalytics(application);
        ServerPathUtils.initPaths();
        AdSetup.register();
        // The lambda reads the flag each time the fetcher calls it. The options ask for 30 retries
        // and a 3600000 ms (one hour) interval.
        RemoteConfigFetcher.start(
                application,
                () -> isFeatureEnabled(),
                PrefsSettings.getInstance(),
                AnalyticsHelper::logBundleEvent,
                new RequestOptions()
                        .setRetryCount(30)
                        .setPriority(1)
                        .setIntervalMillis(3600000)
                        .setEnabled(true)
                        .setForceRefresh(true));
    }

    public static void initActivity(Activity activity) {
        // This guarantees application-level setup before the fetcher is attached to an activity.
        if (!initialized) {
            init(activity.getApplication());
        }
        if (activityInitialized) {
            return;
        }
        activityInitialized = true;
        // Only in debug builds, and only if the decoded key isn't marked yet, it is marked with
        // value 2.
        if (BuildFlags.debugEnabled && !AdPreferences.hasShown(StringDecoder.decode("", ""))) {
            AdPreferences.markShown(StringDecoder.decode("", ""), 2);
        }
        RemoteConfigFetcher.attach(activity);
        Reporter.INSTANCE.start();
        PurchaseManager.getInstance().init();
        AnalyticsHelper.ensureFetched();
    }

    private static boolean isFeatureEnabled() {
        // The flag is false when the preference was never stored.
        return PreferenceHelper.getBooleanPref(StringDecoder.decode("", ""), false);
    }
}
