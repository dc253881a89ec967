/*
 * Stores notch data as Gson JSON in the notchScreen preferences. readCached tries the NotchInfo3
 * entry first, then the NotchInfo2 entry, which is used and copied to NotchInfo3 only when it
 * passes a height check. Every read or parse failure ends in null.
 */
package notch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import app.screen.ScreenUtils;
import com.google.gson.Gson;

class NotchCache {
    private static NotchSupport.NotchInfo readLegacy(Context activity) {
        // Accepted only when its notch height is under twice the status bar height, e.g. with a 24
        // px status bar a height of 40 passes (40 < 48) and 60 is dropped.
        NotchSupport.NotchInfo legacy = readNotchInfo(activity, "NotchInfo2");
        // 检测下是否可以用这部分缓存数据，检测方法：缓存刘海高度 < 状态栏高度 x 2
        if (legacy != null && legacy.getNotchHeight() < ScreenUtils.getStatusBarHeight(activity) * 2) {
            saveNotchInfo(activity, legacy);
            return legacy;
        }
        return null;
    }

    static NotchSupport.NotchInfo readCached(Context activity) {
        try {
            // try read NotchInfo3 first
            NotchSupport.NotchInfo cache = readNotchInfo(activity, "NotchInfo3");
            if (cache != null) return cache;
            cache = readLegacy(activity);
            if (cache != null) return cache;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static NotchSupport.NotchInfo readNotchInfo(Context context, String key) {
        try {
            SafePreferences prefs = getPrefs(context);
            String json = prefs.getString(key, null);
            // A missing or empty value means nothing is cached, so null.
            if (TextUtils.isEmpty(json)) return null;
            Gson gson = new Gson();
            return gson.fromJson(json, new com.google.gson.reflect.TypeToken<NotchSupport.NotchInfo>() {
            }.getType());
        } catch (Throwable e) {
            // Bad JSON or preference errors are swallowed and read as no cache.
            e.printStackTrace();
            return null;
        }
    }

    private static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferences(context, "notchScreen");
    }

    static void saveNotchInfo(Context context, NotchSupport.NotchInfo info) {
        if (info == null) return;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(info, new com.google.gson.reflect.TypeToken<NotchSupport.NotchInfo>() {
            }.getType());
            if (TextUtils.isEmpty(json)) return;
            SafePreferences prefs = getPrefs(context);
            // Always written under NotchInfo3, so a migrated legacy entry is found first on the
            // next read.
            prefs.putString("NotchInfo3", json);
            Log.e("sNotch", "info=" + json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
