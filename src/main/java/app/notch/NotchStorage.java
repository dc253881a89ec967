/*
 * Persists one NotchInfo as JSON in a named preference store so detection need not rerun on every
 * query. Loading reads PREF_KEY first and otherwise falls back to a record under a second key,
 * which is copied to PREF_KEY when accepted. Every read and write catches any Throwable, so
 * storage failures show up as null or a skipped save.
 */
package app.notch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import display.DisplayUtils;
import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import com.google.gson.reflect.TypeToken;

/**
 * Handles storage and retrieval of notch information
 */
class NotchStorage {
    private static final String PREF_KEY = "NotchInfo3";
    private static final String PREF_NAME = "notchScreen";

    /**
     * The fallback record is rejected when its notch height reaches twice the status bar height,
     * e.g. a status bar of 24 gives a limit of 48, so a notch of 48 or more returns null and leads
     * to fresh detection, while 40 is saved under PREF_KEY.
     */
    private static NotchScreen.NotchInfo readCachedNotchInfo(Context context) {
        NotchScreen.NotchInfo info = readNotchInfo(context, "NotchInfo2");
        if (info == null) {
            return null;
        }
        int statusHeight = DisplayUtils.getStatusBarHeight(context) * 2;
        if (info.getNotchHeight() >= statusHeight) {
            return null;
        }

        saveNotchInfo(context, info);
        return info;
    }

    static NotchScreen.NotchInfo loadNotchInfo(Context context) {
        try {
            NotchScreen.NotchInfo info = readNotchInfo(context, PREF_KEY);

            if (info != null) {
                return info;
            }

            return readCachedNotchInfo(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null for a missing or empty string, for malformed JSON and for any failure opening
     * the preferences.
     */
    static NotchScreen.NotchInfo readNotchInfo(Context context, String key) {
        try {
            String infoStr = getPreferences(context)
                    .getString(key, null);

            if (!TextUtils.isEmpty(infoStr)) {
                Gson gson = new Gson();
                TypeToken<NotchScreen.NotchInfo> typeToken = new TypeToken<NotchScreen.NotchInfo>() {
                };
                return gson.fromJson(infoStr, typeToken.getType());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    private static SafePreferences getPreferences(Context context) {
        return PrefsManager.getPreferences(context, PREF_NAME);
    }

    /**
     * Writes only under PREF_KEY, overwriting any earlier record; a null info is ignored.
     */
    static void saveNotchInfo(Context context, NotchScreen.NotchInfo info) {
        if (info == null)
            return;

        try {
            Gson gson = new Gson();
            TypeToken<NotchScreen.NotchInfo> typeToken = new TypeToken<NotchScreen.NotchInfo>() {
            };
            String infoStr = gson.toJson(info, typeToken.getType());

            if (!TextUtils.isEmpty(infoStr)) {
                getPreferences(context)
                        .putString(PREF_KEY, infoStr);

                Log.e("sNotch", "info=" + infoStr);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
