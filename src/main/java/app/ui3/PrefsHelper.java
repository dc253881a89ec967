/*
 * Provides static typed accessors over the app's default SharedPreferences, always opened through
 * the application context. Each named getter or setter pairs one decoded key with a fixed default.
 * The prefixed methods build a key per caller by concatenating a decoded prefix with the given
 * key. All writes use apply, so the value is visible to later reads at once while the disk write
 * happens asynchronously. Listeners registered here observe the same preferences file that these
 * setters write.
 */
package app.ui3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalralin.instashot.InstashotApplication;

import java.util.concurrent.TimeUnit;

import strings.StringDecoder;

public class PrefsHelper {
    /**
     * These constants are decoded during class initialization, so the first use of PrefsHelper
     * runs every decode.
     */
    public static final String keyEight = StringDecoder.decode("", "");
    public static final String keyEleven = StringDecoder.decode("", "");
    public static final String keyFive = StringDecoder.decode("", "");
    public static final String keyFour = StringDecoder.decode("", "");
    public static final String keyFourteen = StringDecoder.decode("", "");
    public static final String keyNine = StringDecoder.decode("", "");
    public static final String keyOne = StringDecoder.decode("", "");
    public static final String keySeven = StringDecoder.decode("", "");
    public static final String keySix = StringDecoder.decode("", "");
    public static final String keyTen = StringDecoder.decode("", "");
    public static final String keyThirteen = StringDecoder.decode("", "");
    public static final String keyThree = StringDecoder.decode("", "");
    public static final String keyTwelve = StringDecoder.decode("", "");
    public static final String keyTwo = StringDecoder.decode("", "");

    public static void setBoolSettingOne(boolean flag) {
        putBoolPref(StringDecoder.decode("", ""), flag);
    }

    public static void setIntSettingOne(int i) {
        putIntPref(StringDecoder.decode("", ""), i);
    }

    public static int getIntSettingOne() {
        return getIntPref(StringDecoder.decode("", ""), 0);
    }

    public static void setLongSettingOne(long value) {
        putLongPref(StringDecoder.decode("", ""), value);
    }

    public static long getLongSettingOne() {
        return getLongPref(StringDecoder.decode("", ""), 0);
    }

    public static void setIntSettingTwo(int i) {
        putIntPref(StringDecoder.decode("", ""), i);
    }

    public static void setIntSettingThree(int i) {
        putIntPref(StringDecoder.decode("", ""), i);
    }

    public static int getIntSettingThree() {
        return getIntPref(StringDecoder.decode("", ""), 0);
    }

    public static void setBoolSettingTwo(boolean b) {
        putBoolPref(StringDecoder.decode("", ""), b);
    }

    public static void setBoolSettingThree(boolean b) {
        putBoolPref(StringDecoder.decode("", ""), b);
    }

    public static void setLongSettingTwo(long j) {
        putLongPref(StringDecoder.decode("", ""), j);
    }

    public static boolean getBoolSettingOne() {
        return getBooleanPref(StringDecoder.decode("", ""), false);
    }

    public static int getIntSettingTwo() {
        return getIntPref(StringDecoder.decode("", ""), 0);
    }

    /**
     * If the second boolean setting is true, a decoded key is first set to true. It then reads a
     * stored flag b and prints it together with that setting. The method returns the value under
     * another decoded key, and that key's default is the negation of b. Example: if b is false and
     * that key has never been written, the result is true.
     */
    public static boolean toggleBoolSetting() {
        boolean aBoolean = getBoolSettingTwo();
        if (aBoolean) {
            putBoolPref(StringDecoder.decode("", ""), true);
        }
        boolean b = getBooleanPref(StringDecoder.decode("", ""), false);
        System.out.println(StringDecoder.decode("", "") + b + StringDecoder.decode("", "") + aBoolean);
        return getBooleanPref(StringDecoder.decode("", ""), !b);
    }

    public static void setIntSettingFour(int i) {
        putIntPref(StringDecoder.decode("", ""), i);
    }

    public static long getLongSettingTwo() {
        return getLongPref(StringDecoder.decode("", ""), 0);
    }

    public static int getIntSettingFive() {
        return getIntPref(StringDecoder.decode("", ""), 0);
    }

    /**
     * Only a weak reference to the listener is held by SharedPreferences, so callers must keep
     * their own reference or the callbacks can stop.
     */
    public static void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        PreferenceManager.getDefaultSharedPreferences(InstashotApplication.getAppContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static void setIntSettingFive(int value) {
        putIntPref(StringDecoder.decode("", ""), value);
    }

    public static String getStringSetting() {
        return getStringPref(StringDecoder.decode("", ""), null);
    }

    /**
     * The default is three seconds expressed as microseconds, which is 3,000,000.
     */
    public static long getTimeoutMicros() {
        return getLongPref(StringDecoder.decode("", ""), TimeUnit.SECONDS.toMicros(3));
    }

    public static void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener preferenceListener) {
        PreferenceManager.getDefaultSharedPreferences(InstashotApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    public static void setIntSettingSix(int i) {
        putIntPref(StringDecoder.decode("", ""), i);
    }

    public static void setStringSetting(String string) {
        putStringPref(StringDecoder.decode("", ""), string);
    }

    /**
     * The stored key is the decoded prefix followed by the caller's key, so each distinct key gets
     * its own entry. Callers must read it back with the getter that uses the same prefix.
     */
    public static void setPrefixedString(String key, String value) {
        putStringPref(StringDecoder.decode("", "") + key, value);
    }

    public static String getPrefixedStringAlt(String key) {
        return getStringPref(StringDecoder.decode("", "") + key, null);
    }

    public static String getPrefixedString(String key) {
        return getStringPref(StringDecoder.decode("", "") + key, null);
    }

    public static long getPrefixedLong(String key) {
        // The default of -1 lets callers tell a missing value apart from a stored 0.
        return getLongPref(StringDecoder.decode("", "") + key, -1);
    }

    public static void setPrefixedText(String key, String value) {
        putStringPref(StringDecoder.decode("", "") + key, value);
    }

    public static void setPrefixedLong(String key, long value) {
        putLongPref(StringDecoder.decode("", "") + key, value);
    }

    public static int getIntSettingFour() {
        return getIntPref(StringDecoder.decode("", ""), 0);
    }

    public static void setLongSettingThree(long value) {
        putLongPref(StringDecoder.decode("", ""), value);
    }

    public static boolean getBoolSettingTwo() {
        return getBooleanPref(StringDecoder.decode("", ""), false);
    }

    public static boolean getBoolSettingThree() {
        // Unlike the other boolean getters, this one defaults to true when nothing has been
        // stored.
        return getBooleanPref(StringDecoder.decode("", ""), true);
    }

    public static int getShowCount() {
        // This key is a plain literal shared with setShowCount.
        return getIntPref("feedback_show_count", 0);
    }

    public static void setShowCount(int count) {
        putIntPref("feedback_show_count", count);
    }

    /**
     * Returns false when the application context is not yet available. The put and get helpers
     * below have no such check and require the context to exist.
     */
    public static boolean hasPreference(String key) {
        Context context = InstashotApplication.getAppContext();
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.contains(key);
    }

    /**
     * apply gives no success or failure result; the in-memory value is updated at once and written
     * to disk later.
     */
    public static void putBoolPref(String key, boolean value) {
        Context context = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void putIntPref(String key, int value) {
        Context context = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putLongPref(String key, long value) {
        Context context = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putStringPref(String key, String value) {
        Context context = InstashotApplication.getAppContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * The second argument is returned only when the key is absent. A value stored under the same
     * key with a different type makes SharedPreferences throw ClassCastException.
     */
    public static int getIntPref(String key, int value) {
        Context context = InstashotApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(key, value);
    }

    public static long getLongPref(String key, long value) {
        Context context = InstashotApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(key, value);
    }

    public static boolean getBooleanPref(String key, boolean value) {
        Context context = InstashotApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, value);
    }

    /**
     * The default may be null, which is how the string getters above report a missing value.
     */
    public static String getStringPref(String key, String value) {
        Context context = InstashotApplication.getAppContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, value);
    }
}
