/*
 * Reads and writes a few keys of the default SharedPreferences through static helpers; each getter
 * falls back to an empty string or false when its key was never written.
 */
package app.export2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The region and template settings kept in the app's default preferences.
 */
public class SettingsPrefs {
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getCountryCode(Context context) {
        return getPrefs(context).getString("countryCode", "");
    }

    public static String getStoredRegion(Context context) {
        return getPrefs(context).getString("storedRegion", "");
    }

    public static void setStoredRegion(Context context, String code) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new region.
        getPrefs(context).edit().putString("storedRegion", code).apply();
    }

    public static boolean isRegionLockEnabled(Context context) {
        return getPrefs(context).getBoolean("regionLockEnabled", false);
    }

    public static boolean getBoolPrefFalseR2(Context context) {
        return getPrefs(context).getBoolean("boolPrefFalseR2", false);
    }
}
