package app.prefs3;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings of the project being exported, kept in the app's default preferences.
 */
public class ProjectPrefs {

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("projectAnalyticsEnabled", enabled).apply();
    }
}
