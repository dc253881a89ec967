package com.torsavia.slideshow.application;

import android.app.Activity;
import android.app.Application;

import app.ads.config.AdSetup;
import app.analytics.AnalyticsManager;
import app.bridge.BridgeManager;
import app.ui3.ServerPathUtils;
import app.editor.PrefsStore;
import app.editor.PrefsStore2;
import app.styles.BuildFlags;

import billing.SubscriptionManager;

import config.AppConfig;
import config.Reporter;

import strings.StringDecoder;

import options.PrefsHelper;
import options.RequestOptions;

import remoteconfig.RemoteConfigFetcher;

public class AppInitializer {
    private static boolean initialized;
    private static boolean activityInitialized;

    public static void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        BridgeManager.INSTANCE.initialize((Application) application.getApplicationContext(), false,
                AppConfig.INSTANCE.getPrimaryKey(),
                AppConfig.INSTANCE.getSecondaryKey());
        AnalyticsManager.init(application);
        ServerPathUtils.initPaths();
        AdSetup.register();
        RemoteConfigFetcher.start(
                application,
                () -> isFeatureEnabled(),
                PrefsStore.getInstance(),
                AnalyticsManager::logEventBundle,
                new RequestOptions()
                        .setRetryCount(30)
                        .setPriority(1)
                        .setIntervalMillis(3600000)
                        .setEnabled(true)
                        .setForceRefresh(true));
    }

    public static void initActivity(Activity activity) {
        if (!initialized) {
            init(activity.getApplication());
        }
        if (activityInitialized) {
            return;
        }
        activityInitialized = true;
        if (BuildFlags.enabled && !PrefsHelper.contains(StringDecoder.decode("", ""))) {
            PrefsHelper.putInt(StringDecoder.decode("", ""), 2);
        }
        RemoteConfigFetcher.attach(activity);
        Reporter.INSTANCE.start();
        SubscriptionManager.getInstance().init();
        AnalyticsManager.fetchConfig();
    }

    private static boolean isFeatureEnabled() {
        return PrefsStore2.getBooleanPref(StringDecoder.decode("", ""), false);
    }
}
