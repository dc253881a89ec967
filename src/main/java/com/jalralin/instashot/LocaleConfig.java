/*
 * Chooses which locale and which list of locales the app offers, based on a restricted mode taken
 * from stored settings. Restricted mode applies when boolean setting 33 is set and
 * AppUtils.isDefaultVersionName is false. In that mode the fixed DEFAULT_LOCALE and
 * RESTRICTED_LOCALES are returned and saveLocale writes nothing. Otherwise the stored locale
 * setting and DEFAULT_LOCALES are used, and saveLocale persists the caller's choice.
 */
package com.jalralin.instashot;

import android.content.Context;

import app.prefs3.SettingsStore;
import app.util2.AppUtils;

import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

public class LocaleConfig {
    /**
     * Each list comes from Arrays.asList, so callers share one fixed-size list: set writes into
     * it, but add or remove throw UnsupportedOperationException.
     */
    private static final List<String> DEFAULT_LOCALES;
    private static final String DEFAULT_LOCALE;
    private static final String CONST_B;
    private static final String CONST_C;
    private static final String CONST_G;
    private static final String CONST_H;
    private static final String CONST_I;
    private static final String CONST_J;
    private static final String CONST_K;
    private static final List<String> PREMIUM_LOCALES;
    private static final String CONST_L;
    private static final String CONST_M;
    private static final String CONST_N;
    private static final String CONST_O;
    private static final String CONST_P;
    private static final String CONST_Q;
    private static final String CONST_R;
    private static final String CONST_S;
    private static final String CONST_T;
    private static final String CONST_U;
    private static final String CONST_V;
    private static final List<String> RESTRICTED_LOCALES;
    private static final String CONST_W;
    private static final String CONST_X;
    private static final String CONST_Y;
    private static final String CONST_Z;
    private static final String CONST_UPPER_A;
    private static final String CONST_UPPER_B;
    private static final String CONST_UPPER_C;
    private static final String CONST_UPPER_D;
    private static final String CONST_UPPER_E;
    private static final String CONST_UPPER_F;
    private static final String CONST_UPPER_G;
    private static final String CONST_UPPER_H;
    private static final String CONST_UPPER_I;
    private static final String CONST_UPPER_J;
    private static final String CONST_UPPER_K;

    static {
        // Every constant is decoded once when the class loads; an exception thrown by a decode
        // call here surfaces as ExceptionInInitializerError on first use of the class.
        DEFAULT_LOCALE = StringDecoder.decode("", "");
        CONST_B = StringDecoder.decode("","");
        CONST_C = StringDecoder.decode("","");
        CONST_G = StringDecoder.decode("","");
        CONST_H = StringDecoder.decode("","");
        CONST_I = StringDecoder.decode("","");
        CONST_J = StringDecoder.decode("","");
        CONST_K = StringDecoder.decode("","");
        CONST_L = StringDecoder.decode("","");
        CONST_M = StringDecoder.decode("","");
        CONST_N = StringDecoder.decode("","");
        CONST_O = StringDecoder.decode("","");
        CONST_P = StringDecoder.decode("","");
        CONST_Q = StringDecoder.decode("","");
        CONST_R = StringDecoder.decode("","");
        CONST_S = StringDecoder.decode("","");
        CONST_T = StringDecoder.decode("","");
        CONST_U = StringDecoder.decode("","");
        CONST_V = StringDecoder.decode("","");
        CONST_W = StringDecoder.decode("","");
        CONST_X = StringDecoder.decode("","");
        CONST_Y = StringDecoder.decode("","");
        CONST_Z = StringDecoder.decode("","");
        CONST_UPPER_A = StringDecoder.decode(""
                ,"");
        CONST_UPPER_B = StringDecoder.decode(""
                ,"");
        CONST_UPPER_C = StringDecoder.decode(""
                ,"");
        CONST_UPPER_D = StringDecoder.decode(""
                ,"");
        CONST_UPPER_E = StringDecoder.decode(""
                ,"");
        CONST_UPPER_F = StringDecoder.decode(""
                ,"");
        CONST_UPPER_G = StringDecoder.decode(""
                ,"");
        CONST_UPPER_H = StringDecoder.decode(""
                ,"");
        CONST_UPPER_I = StringDecoder.decode(""
                ,"");
        CONST_UPPER_J = StringDecoder.decode("", "");
        CONST_UPPER_K = StringDecoder.decode("", "");
        String[] localeArray = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        RESTRICTED_LOCALES = Arrays.asList(localeArray);
        String[] defaultLocaleArray = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        DEFAULT_LOCALES = Arrays.asList(defaultLocaleArray);
        String[] premiumLocaleArray = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        PREMIUM_LOCALES = Arrays.asList(premiumLocaleArray);
    }

    /**
     * In restricted mode any stored locale is ignored and the fixed default is returned, so the
     * value shown stays the same whatever saveLocale was given earlier.
     */
    public static String getDefaultLocale(Context context) {
        if (!isRestricted(context)) {
            return SettingsStore.getStringSetting16(context);
        }
        return DEFAULT_LOCALE;
    }

    /**
     * Restriction is checked first, so a restricted install gets RESTRICTED_LOCALES even when
     * isPremiumOnly would be true.
     */
    public static List<String> getSupportedLocales(Context context) {
        if (isRestricted(context)) {
            return RESTRICTED_LOCALES;
        }
        // isPremiumOnly returns a constant false, so in practice the choice here is between the
        // restricted list and the default list.
        if (isPremiumOnly()) {
            return PREMIUM_LOCALES;
        }
        return DEFAULT_LOCALES;
    }

    /**
     * Both conditions must hold: if the boolean setting is off, or the version name is the default
     * one, the install is not restricted.
     */
    private static boolean isRestricted(Context context) {
        return SettingsStore.getBooleanSetting33(context) && !AppUtils.isDefaultVersionName(context);
    }

    private static boolean isPremiumOnly() {
        return false;
    }

    /**
     * In restricted mode the call returns without writing anything. Otherwise the locale string is
     * stored through setStringSetting11 exactly as given, with no validation against the supported
     * lists.
     */
    public static void saveLocale(Context context, String localeString) {
        if (!isRestricted(context)) {
            SettingsStore.setStringSetting11(context, localeString);
        }
    }
}
