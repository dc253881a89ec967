/*
 * Reads and writes named values in the application's default SharedPreferences, using the
 * application context so callers need no Context of their own. Typed getters and setters wrap the
 * keys for counters, timestamps, the chosen music name and the image clip length. Generic get and
 * put methods accept any key. Writes use apply, so new values are readable at once while the disk
 * write happens in the background.
 */
package app.util2;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalralin.instashot.InstashotApplication;

import java.util.concurrent.TimeUnit;

public class PreferenceHelper {
    /**
     * These strings are the stored names, so changing one loses any value already saved under the
     * old name.
     */
    private static final String KEY_USE_EDIT_MUSIC = "UseEditMusic";
    private static final String KEY_CRATE_COUNT = "createCount";
    private static final String KEY_SHOW_RATE_COUNT = "ShowRateCount";
    private static final String KEY_DELETE_VIDEO_COUNT = "DeleteVideoCount";
    /**
     * Public, unlike the counter keys, so callers can pass it to hasKey or the generic methods.
     */
    public static final String KEY_IMAGE_CLIP_DURATION = "ImageClipDuration";
    public static final String KEY_OPEN_APP_TIME = "openAppTime";

    private static final String VIDEO_SATISFIED_LAST_TIME = "VideoSatisfiedLastTime";

    public static boolean hasKey(String key) {
        Context activity = InstashotApplication.getAppContext();
        // Returns false instead of failing when the application context is not yet available.
        if (activity == null) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(activity).contains(key);
    }

    public static boolean getBooleanPref(String key, boolean defaultValue) {
        Context activity = InstashotApplication.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, defaultValue);
    }

    public static int getCreateCount() {
        return getIntPref(KEY_CRATE_COUNT, 0);
    }

    public static int getDeleteVideoCount() {
        return getIntPref(KEY_DELETE_VIDEO_COUNT, 0);
    }

    public static long getImageClipDuration() {
        // With nothing stored, defaults to 2 seconds in microseconds, which is 2,000,000.
        return getLongPref(KEY_IMAGE_CLIP_DURATION, TimeUnit.SECONDS.toMicros(2));
    }

    public static int getIntPref(String key, int defaultValue) {
        Context activity = InstashotApplication.getAppContext();
        // If a key was stored under another type, SharedPreferences throws ClassCastException
        // here.
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt(key, defaultValue);
    }

    public static long getLongPref(String key, long defaultValue) {
        Context activity = InstashotApplication.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong(key, defaultValue);
    }

    public static long getOpenAppTime() {
        return getLongPref(KEY_OPEN_APP_TIME, 0L);
    }

    public static int getShowRateCount() {
        return getIntPref(KEY_SHOW_RATE_COUNT, 0);
    }

    public static String getStringPref(String key, String defaultValue) {
        Context activity = InstashotApplication.getAppContext();
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, defaultValue);
    }
    public static String getUseEditMusic() {
        // Null means no music name has been stored.
        return getStringPref(KEY_USE_EDIT_MUSIC, null);
    }
    public static long getVideoSatisfiedLastTime() {
        return getLongPref(VIDEO_SATISFIED_LAST_TIME, 0L);
    }

    public static void putIntPref(String key, int value) {
        Context activity = InstashotApplication.getAppContext();
        // apply returns without waiting for the disk write, but the getters see the new value
        // immediately.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(key, value).apply();
    }

    public static void putLongPref(String key, long value) {
        Context activity = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(key, value).apply();
    }

    public static void putStringPref(String key, String value) {
        Context activity = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).apply();
    }

    public static void setCreateCount(int count) {
        putIntPref(KEY_CRATE_COUNT, count);
    }

    public static void setDeleteVideoCount(int count) {
        putIntPref(KEY_DELETE_VIDEO_COUNT, count);
    }

    public static void setImageClipDuration(long imageClipDuration) {
        // The value is in microseconds, the same unit as the default returned by
        // getImageClipDuration.
        putLongPref(KEY_IMAGE_CLIP_DURATION, imageClipDuration);
    }

    public static void setOpenAppTime(long openAppTime) {
        putLongPref(KEY_OPEN_APP_TIME, openAppTime);
    }

    public static void setShowRateCount(int count) {
        putIntPref(KEY_SHOW_RATE_COUNT, count);
    }
    public static void setUseEditMusic(String name) {
        putStringPref(KEY_USE_EDIT_MUSIC, name);
    }
    public static void setVideoSatisfiedLastTime(long videoSatisfiedLastTime) {
        putLongPref(VIDEO_SATISFIED_LAST_TIME, videoSatisfiedLastTime);
    }
}
