/*
 * Reads and writes app settings in the default SharedPreferences, each under its own fixed key,
 * with false or 0 returned when a key was never written. The saved export profile is kept as a
 * JSON string and parsed into a VideoProject with Gson on every read.
 */
package app.prefs3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalralin.instashot.videoengine.VideoProject;

/**
 * The export and environment settings kept in the app's default preferences.
 */
public class SettingsStore {
    /**
     * Every accessor looks up the default preferences for the given context again; nothing is
     * cached in this class.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isSavedProfileEnabled(Context context) {
        return getPrefs(context).getBoolean("savedProfileEnabled", false);
    }

    public static void setSavedProfileEnabled(Context context, boolean enabled) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following isSavedProfileEnabled already sees the new value.
        getPrefs(context).edit().putBoolean("savedProfileEnabled", enabled).apply();
    }

    /**
     * The export profile saved as JSON, or null when none is saved or it cannot be read.
     */
    public static VideoProject getVideoProfile(Context context) {
        String json = getPrefs(context).getString("videoProfile", null);
        if (json == null) {
            return null;
        }
        try {
            // A new Gson is built on each call, so every read returns a freshly parsed object.
            return new Gson().fromJson(json, VideoProject.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isOtaEnabled(Context context) {
        return getPrefs(context).getBoolean("otaEnabled", false);
    }

    public static boolean isAnalyticsEnabled(Context context) {
        return getPrefs(context).getBoolean("analyticsEnabled", false);
    }

    public static int getVideoQuality(Context context) {
        // 0 is returned when no quality has been stored yet.
        return getPrefs(context).getInt("videoQuality", 0);
    }

    public static boolean getBooleanSetting9(Context context) {
        return getPrefs(context).getBoolean("booleanSetting9", false);
    }

    public static boolean isLocalEnvironment(Context context) {
        return getPrefs(context).getBoolean("localEnvironment", false);
    }
}
