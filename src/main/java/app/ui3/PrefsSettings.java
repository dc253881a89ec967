/*
 * Reads app settings from remote configuration, both as static shortcuts with built-in defaults
 * and through the SettingsSource interface on one eagerly created instance. Every getter goes
 * through AnalyticsHelper, and flushPending asks RemoteConfig to fetch fresh values.
 */
package app.ui3;

import app.log.AnalyticsHelper;
import adconfig.RemoteConfig;
import app.settings.SettingsSource;
import strings.StringDecoder;

public class PrefsSettings implements SettingsSource {
    private static final PrefsSettings instance = new PrefsSettings();

    public static PrefsSettings getInstance() {
        return instance;
    }

    public static long getDayTimestamp() {
        // The default 86400000 ms is 24 hours; the two-day getter below defaults to 172800000 ms,
        // which is 48 hours.
        return AnalyticsHelper.getRemoteLong(StringDecoder.decode("", ""), 86400000L);
    }

    public static int getDefaultCount() {
        // Uses 2 as the default passed to getRemoteInt.
        return getInstance().getRemoteInt(StringDecoder.decode("", ""), 2);
    }

    public static long getTwoDayTimestamp() {
        return AnalyticsHelper.getRemoteLong(StringDecoder.decode("", ""), 172800000L);
    }

    public static boolean isFirstLaunchPending() {
        // These boolean flags pass no default, so their value when unset is decided inside
        // AnalyticsHelper.
        return AnalyticsHelper.getRemoteBoolean(StringDecoder.decode("", ""));
    }

    public static boolean isTutorialShown() {
        return AnalyticsHelper.getRemoteBoolean(StringDecoder.decode("", ""));
    }

    public static boolean isPrivacyAccepted() {
        return AnalyticsHelper.getRemoteBoolean(StringDecoder.decode("", ""));
    }

    public static boolean isRatingPrompted() {
        return AnalyticsHelper.getRemoteBoolean(StringDecoder.decode("", ""));
    }

    public static void flushPending() {
        RemoteConfig.getInstance().fetch();
    }

    @Override
    public String getRemoteString(String key, String defaultValue) {
        return AnalyticsHelper.getRemoteString(key, defaultValue);
    }

    @Override
    public int getRemoteInt(String key, int defaultValue) {
        return AnalyticsHelper.getRemoteConfig().optInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Unlike getRemoteString, this reads straight from getRemoteConfig() via optString.
        return getStringValue(key, defaultValue);
    }

    public String getStringValue(String key, String defaultValue) {
        return AnalyticsHelper.getRemoteConfig().optString(key, defaultValue);
    }
}
