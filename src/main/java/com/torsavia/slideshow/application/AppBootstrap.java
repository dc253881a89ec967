/*
 * Runs one-time process setup, guarded by two static flags. initApp starts tracking, analytics,
 * server paths, debug helpers and AdConfig. initActivity first runs initApp if needed, then does
 * activity-level setup once: ad preferences, AdConfig.attachActivity, premium registration,
 * purchases and an analytics fetch. SplashActivity and BaseGlitchActivity both call initActivity
 * in onCreate, so whichever activity starts first does the work.
 */
package com.torsavia.slideshow.application;

import android.app.Activity;
import android.app.Application;

import app.bridge.TrackingPlugin;
import app.billing.PurchaseManager;
import app.build.BuildFlags;
import app.log.AnalyticsHelper;
import app.premium.PremiumGate;
import premium.PremiumRegistry;
import app.ui3.PrefsHelper;
import app.ui3.PrefsSettings;
import app.ui3.ServerPathUtils;

import debug.DebugHelper;

import adsettings.AdConfigBuilder;
import adsettings.AdPreferences;
import adsettings.RemoteConfig;

import strings.StringDecoder;

import adconfig.AdConfig;

public class AppBootstrap {

    private static boolean initialized;
    private static boolean activityInitialized;

    public static void initApp(Application app) {
        if (initialized) {
            return;
        }
        // Set before any setup call, so a nested call during setup returns at once.
        initialized = true;

        TrackingPlugin.INSTANCE.initialize(
                (Application) app.getApplicationContext(),
                false,
                PremiumGate.INSTANCE.getKeys(),
                PremiumGate.INSTANCE.getHandler());

        AnalyticsHelper.initAnalytics(app);
        ServerPathUtils.initPaths();
        DebugHelper.setup();

        // AdConfig reads the privacy flag through readPrivacyFlag on demand; the builder sets a 30
        // s timeout, one retry and a 3600000 ms (one hour) interval.
        AdConfig.init(
                app,
                AppBootstrap::readPrivacyFlag,
                PrefsSettings.getInstance(),
                AnalyticsHelper::logBundleEvent,
                new AdConfigBuilder()
                        .timeoutSeconds(30)
                        .retryCount(1)
                        .intervalMillis(3600000)
                        .showOnLaunch(true)
                        .preloadEnabled(true));
    }

    public static void initActivity(Activity activity) {
        // Covers the case where the Application never called initApp, using the activity's
        // application instead.
        if (!initialized) {
            initApp(activity.getApplication());
        }
        // The activity-level setup runs only once per process
        if (activityInitialized) {
            return;
        }
        activityInitialized = true;

        // In debug builds an entry is marked once with value 2, only if it was not already shown.
        if (BuildFlags.debugEnabled) {
            if (!AdPreferences.hasShown(StringDecoder.decode("", ""))) {
                AdPreferences.markShown(StringDecoder.decode("", ""), 2);
            }
        }

        if (RemoteConfig.getInstance().isFirstRun()) {
            PrefsHelper.putBoolPref(StringDecoder.decode("", ""), true);
        }

        // Because of activityInitialized, only the first activity to reach this point is attached.
        AdConfig.attachActivity(activity);
        PremiumRegistry.registry.register();
        PurchaseManager.getInstance().init();
        AnalyticsHelper.ensureFetched();
    }

    private static boolean readPrivacyFlag() {
        // Defaults to false when the preference has never been stored.
        return PrefsHelper.getBooleanPref(StringDecoder.decode("", ""), false);
    }
}
