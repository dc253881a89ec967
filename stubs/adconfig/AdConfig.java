// Stand-in for the ad SDK's app-level entry (ad service, not rebuilt): keeps what the app hands
// to init (its settings source, privacy flag and event logger). It knows of no purchase, so the
// app is never ad-free here, and ads stay on once init has run.
package adconfig;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import adsettings.AdConfigBuilder;
import app.settings.SettingsSource;

public class AdConfig {
    private static Context context;
    private static PrivacyFlag privacyFlag;
    private static SettingsSource config;
    private static EventLogger eventLogger;
    private static WeakReference<Activity> activityRef;

    public static void init(Application app, PrivacyFlag flag, SettingsSource settings,
                            EventLogger logger, AdConfigBuilder builder) {
        context = app.getApplicationContext();
        privacyFlag = flag;
        config = settings;
        eventLogger = logger;
    }

    public static void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /** The application context handed to init; null before it. */
    public static Context getContext() {
        return context;
    }

    public static boolean isEnabled() {
        return !isDisabled();
    }

    public static SettingsSource getConfig() {
        return config;
    }

    /** Whether the user has paid to remove ads; the stand-in knows of no purchase. */
    public static boolean isAdFree() {
        return false;
    }

    /** Ads are off until init has run. */
    public static boolean isDisabled() {
        return context == null || isAdFree();
    }

    public interface PrivacyFlag {
        boolean get();
    }

    public interface EventLogger {
        void log(String eventName, Bundle params, boolean immediately);
    }
}
