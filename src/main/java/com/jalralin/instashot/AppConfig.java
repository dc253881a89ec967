/*
 * Answers configuration queries by choosing between constant values and stored preferences. The
 * private predicate shouldUseDefault drives getValue, getValues and setValue. It holds when face
 * detection is enabled and the version name is not the default one. While it holds, the constants
 * are returned and writes are dropped. Otherwise the single value comes from AppPrefs, and the
 * list depends on isDebugMode. isReady reuses getValue, so it follows the same branch.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

import app.export.AppPrefs;
import app.util2.AppUtils;
import strings.StringDecoder;

public class AppConfig {
    private static final String fixedValue = StringDecoder.decode("", "");
    private static final String fallbackValue = StringDecoder.decode("", "");
    private static final String defaultValue = StringDecoder.decode("", "");

    private static final List<String> fixedValues =
            Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

    private static final List<String> optionalValues =
            Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));

    private static final List<String> alternateValues =
            Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));

    public static String getValue(Context context) {
        if (shouldUseDefault(context)) {
            return fixedValue;
        }

        return AppPrefs.getLastCamera(context);
    }

    public static List<String> getValues(Context context) {
        if (shouldUseDefault(context)) {
            return fixedValues;
        }
        // isDebugMode always returns false, so as the code stands alternateValues is never
        // returned and the stored branch yields optionalValues.
        if (isDebugMode()) {
            return alternateValues;
        }
        return optionalValues;
    }

    public static boolean isPiracyCheckEnabled() {
        return true;
    }

    /** Switch for the grain entry of the adjust list; unset means grain is offered. */
    public static boolean isGrainDisabled(Context context) {
        return AppPrefs.getBoolean("isGrainDisabled", false);
    }

    /**
     * Ready means getValue gives neither null nor an empty string, as TextUtils.isEmpty checks
     * both.
     */
    public static boolean isReady(Context context) {
        return !TextUtils.isEmpty(getValue(context));
    }

    private static boolean shouldUseDefault(Context context) {
        return AppPrefs.isFaceDetectEnabled(context) && !AppUtils.isDefaultVersionName(context);
    }

    private static boolean isDebugMode() {
        return false;
    }

    public static void setValue(Context context, String value) {
        // Writes are skipped in the same branch where getValue returns the constant.
        if (shouldUseDefault(context)) {
            return;
        }

        AppPrefs.setAvatarUrl(context, value);
    }
}
