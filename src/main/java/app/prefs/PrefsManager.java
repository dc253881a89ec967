package app.prefs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Hands out one SafePreferences per preference file name. */
public class PrefsManager {
    public static final int MODE_SINGLE_PROCESS = 1;
    public static final int MODE_MULTI_PROCESS = 2;

    private static final Map<String, SafePreferences> sPreferences = new HashMap<>();

    public static SafePreferences getPreferences(Context context, String name) {
        return getPreferencesWithMode(context, name, MODE_SINGLE_PROCESS);
    }

    @SuppressWarnings("deprecation")
    public static synchronized SafePreferences getPreferencesWithMode(Context context, String name, int mode) {
        SafePreferences preferences = sPreferences.get(name);
        if (preferences == null) {
            int contextMode = mode == MODE_MULTI_PROCESS ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE;
            preferences = new SafePreferences(context.getApplicationContext().getSharedPreferences(name, contextMode));
            sPreferences.put(name, preferences);
        }
        return preferences;
    }
}
