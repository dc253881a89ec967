/*
 * Wraps one private, named preferences file reached through CoreManager's context, so that context
 * must be available before any call. Values are stored with apply, which writes in the background.
 */
package app.adconfig;

import android.content.Context;
import android.content.SharedPreferences;

import appcore.CoreManager;

public class PrefsHelper {

    private static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public static long getLong2(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    private static SharedPreferences getPreferences() {
        return CoreManager
                .getContext()
                .getSharedPreferences("GNMzUKou", Context.MODE_PRIVATE);
    }

    public static void putLong2(String key, long value) {
        getEditor().putLong(key, value).apply();
    }
}
