/*
 * Wraps Firebase Analytics and Remote Config in static helpers that share two flags: disabled,
 * which is cleared only when initAnalytics finishes setup, and remoteConfigReady, which the first
 * ensureFetched call sets. Each remote getter calls ensureFetched first. It then returns a
 * fallback while either flag blocks access. The fetch completes asynchronously in onConfigUpdated,
 * which reparses the JSON config blob and passes one server path setting on. While disabled, the
 * event methods only write to the error log; otherwise they send through Firebase Analytics and
 * notify Tracker.
 */
package app.log;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.build.BuildFlags;

import app.ui3.PrefsHelper;

import app.ui3.PrefsSettings;

import app.ui3.ServerPathUtils;

import com.google.android.gms.tasks.Task;

import com.jalralin.instashot.InstashotApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import tracking.Tracker;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

import app.remoteconfig.FetchSettings;

import strings.StringDecoder;

public class AnalyticsHelper {
    /**
     * Parsed JSON config blob; null until the first getRemoteConfig call, and replaced by
     * loadConfig after each successful fetch.
     */
    private static JSONObject remoteConfig;
    /**
     * Remote Config key whose string value is parsed as the JSON blob; debug and release builds
     * read different keys.
     */
    private static final String remoteConfigKey = BuildFlags.DEBUG ? StringDecoder.decode("", "")
            : StringDecoder.decode("", "");
    public static final String userIdKey = BuildFlags.DEBUG ? StringDecoder.decode("", "")
            : StringDecoder.decode("", "");
    private static final String tag = AnalyticsHelper.class.getSimpleName();
    /** Pro features the current project uses, reported with the export events. */
    public static String sProAnimation = "";
    public static String sProPipEffect = "";
    public static String sProMusic = "";
    public static boolean sOverClipLimit;
    /**
     * Starts true so nothing reaches Firebase before initAnalytics succeeds; a failed init sets it
     * back to true.
     */
    private static boolean disabled = true;
    /**
     * Set as soon as a fetch is started, not when it completes, so getters may read values that
     * are still defaults or the last activated ones.
     */
    private static boolean remoteConfigReady;

    /**
     * Once a non-null object is cached, later calls return it as is; only a successful fetch
     * (onConfigUpdated) replaces it, so an empty object cached while disabled stays until then.
     */
    public static JSONObject getRemoteConfig() {
        ensureFetched();

        if (remoteConfig == null) {
            loadConfig();
        }

        return remoteConfig;
    }

    public static boolean getRemoteBoolean(String key) {
        ensureFetched();
        if (disabled || !remoteConfigReady) {
            return false;
        }
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    /**
     * A remote value of 0 is treated as unset: with longValue 30, a stored 0 returns 30 and a
     * stored 45 returns 45.
     */
    public static long getRemoteLong(String key, long longValue) {
        ensureFetched();
        if (disabled || !remoteConfigReady) {
            return longValue;
        }
        long value = FirebaseRemoteConfig.getInstance().getLong(key);
        return value == 0 ? longValue : value;
    }

    /**
     * Returns null, not defaultValue, while disabled or before any fetch has started; an empty
     * remote string yields defaultValue.
     */
    public static String getRemoteString(String key, String defaultValue) {
        ensureFetched();
        if (disabled || !remoteConfigReady) {
            return null;
        }
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public static void initAnalytics(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Firebase is initialised before FirebaseAnalytics.getInstance is called below.
            FirebaseApp.initializeApp(context);
            int uid = PrefsHelper.getIntPref(StringDecoder.decode("", ""), -1);
            // First run: picks a random id in 0..9999 and stores it, so later launches attach the
            // same id.
            if (uid == -1) {
                uid = (int) (Math.random() * 10_000);
                PrefsHelper.putIntPref(StringDecoder.decode("", ""), uid);
            }

            Bundle pram = new Bundle();
            pram.putLong(StringDecoder.decode("", ""), uid);
            FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(context);
            // Attaches the id as a default parameter to every event logged afterwards.
            mAnalytics.setDefaultEventParameters(pram);
            // Only reached when each step above succeeded; any exception leaves analytics off.
            disabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            disabled = true;
        }
    }

    /**
     * Completion listener of fetchAndActivate; after a failed fetch the previously cached config
     * stays in place.
     */
    private static void onConfigUpdated(Task<Boolean> configUpdate) {
        if (configUpdate.isSuccessful()) {
            loadConfig();
            applyRemoteSettings();
        }
    }

    private static void loadConfig() {
        if (disabled || !remoteConfigReady) {
            remoteConfig = new JSONObject();
            return;
        }

        String appString = FirebaseRemoteConfig.getInstance().getString(remoteConfigKey);
        // The if has no braces, so the try runs only for a non-empty string; empty or unparseable
        // text falls through to an empty object.
        if (!TextUtils.isEmpty(appString))
            try {
                remoteConfig = new JSONObject(appString);
                // Runs only after a successful parse, never for the empty-object fallbacks.
                PrefsSettings.flushPending();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        remoteConfig = new JSONObject();
    }

    public static void ensureFetched() {
        // The flag is set before the work so repeated calls start at most one fetch; an exception
        // clears it so the next call retries.
        if (!remoteConfigReady) {
            remoteConfigReady = true;
            try {
                long fetchInterval;
                // Tracker is initialised before the fetch is requested when either the fetch-time
                // check or the last-status check matches.
                if (FirebaseRemoteConfig.getInstance().getInfo().getFetchTimeMillis() == -1
                        || FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == 0) {
                    Tracker.init(InstashotApplication.getAppContext());
                }
                // Debug builds use a zero minimum fetch interval; release builds use 3600.
                if (BuildFlags.DEBUG) {
                    fetchInterval = 0;
                } else {
                    fetchInterval = 3600;
                }
                FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                        new FetchSettings.FetchSettingsBuilder().setMinimumFetchInterval(fetchInterval).build());

                // Asynchronous: the method returns before new values are active, and
                // onConfigUpdated runs later.
                FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(AnalyticsHelper::onConfigUpdated);
            } catch (Exception e) {
                e.printStackTrace();
                remoteConfigReady = false;
            }
        }
    }

    private static void applyRemoteSettings() {
        if (disabled || !remoteConfigReady) {
            return;
        }
        // Reads one fixed Remote Config string and hands it to ServerPathUtils, even when it is
        // empty.
        String param = FirebaseRemoteConfig.getInstance().getString(StringDecoder.decode("", ""));
        ServerPathUtils.update(param);
    }

    public static void logEvent(String eventName, String value) {
        // While disabled, the event is only written to the error log and is never sent.
        if (disabled) {
            Log.e(tag, StringDecoder.decode("", "") + eventName + StringDecoder.decode("", "") + value);
        } else {
            Bundle param = new Bundle();
            param.putString(StringDecoder.decode("", ""), value);
            FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(
                InstashotApplication.getAppContext());
            mAnalytics.logEvent(eventName, param);
            // Tracker is notified after every event sent here.
            Tracker.onEventLogged();
        }
    }

    public static void setProperty(String name, String value) {
        if (disabled) {
            Log.e(tag, name + "=" + value);
        } else {
            FirebaseAnalytics.getInstance(InstashotApplication.getAppContext()).setUserProperty(name, value);
        }
    }

    public static void logBundleEvent(String eventName, Bundle pram, boolean immediately) {
        if (disabled) {
            Log.e(tag, StringDecoder.decode("", "") + eventName + StringDecoder.decode("", "") + pram);
        } else {
            FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(
                InstashotApplication.getAppContext());
            mAnalytics.logEvent(eventName, pram);
            // Unlike logEvent and logStringEvent, this method notifies Tracker only when
            // immediately is true.
            if (immediately) {
                Tracker.onEventLogged();
            }
        }
    }

    public static void logStringEvent(String eventName, String value) {
        if (disabled) {
            Log.e(tag, StringDecoder.decode("", "") + eventName + StringDecoder.decode("", "") + value);
        } else {
            Bundle param = new Bundle();
            param.putString(StringDecoder.decode("", ""), value);
            FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(
                InstashotApplication.getAppContext());
            mAnalytics.logEvent(eventName, param);
            Tracker.onEventLogged();
        }
    }
}
