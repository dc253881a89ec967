/*
 * Static checks that combine device identity, the stored country code, a stored preference and GPU
 * support into feature gates. shouldShowUpgrade runs its own GPU and subscription-list checks and
 * then defers to shouldShowRating, which returns at the first rule that matches, in a fixed order.
 * cachedFlag is computed from RomChecker during class initialization.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.DeviceUtils;
import app.util.Logger;
import app.util3.RomChecker;

import strings.StringDecoder;

import app.filter2.GpuFilterHelper;
import app.util2.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

import app.export2.MediaConfig;
import app.export2.SettingsPrefs;

import app.util3.AppUtils;

public class FeatureConfig {
    private static final String TAG = StringDecoder.decode("", "");

    public static String getSuffix() {
        return "";
    }

    public static long getTimeoutMs() {
        return 50;
    }

    public static final List<String> devices = Arrays.asList(
            StringDecoder.decode("", ""));

    public static boolean isBlockedDevice() {
        // True if either helper matches the devices list; the second compares against the
        // lowercased Build.DEVICE.
        return apputils.AppUtils.containsBlockedDevice(devices) || AppUtils.containsAny(devices, Build.DEVICE.toLowerCase());
    }

    public static final List<String> blockedModels = Arrays.asList(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""));

    public static boolean isBlockedModel(Context context) {
        // The value tested here is the stored country code; a null or empty code counts as
        // blocked.
        String model = SettingsPrefs.getCountryCode(context);
        if (TextUtils.isEmpty(model)) {
            return true;
        }
        for (String temp : blockedModels) {
            // Case-insensitive substring match, so any code that contains an entry is blocked.
            if (model.toLowerCase().contains(temp.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFeatureEnabled(Context context) {
        return PreferenceHelper.getBooleanPref(StringDecoder.decode("", ""), false);
    }

    public static boolean isAdsDisabled() {
        return false;
    }

    public static boolean isProUnlocked() {
        // A whitelisted device returns true before the device list is checked.
        if (DeviceUtils.isWhitelistedDevice()) {
            return true;
        }
        return apputils.AppUtils.anyBlockedDevice(MediaConfig.deviceList);
    }

    public static boolean isVipUser() {
        return apputils.AppUtils.containsBlockedDevice(GpuFilterHelper.optionNames);
    }

    public static boolean isInSubscriptionList() {
        return apputils.AppUtils.containsBlockedDevice(GpuFilterHelper.optionLabels);
    }

    public static boolean isTrialActive() {
        return apputils.AppUtils.containsBlockedDevice(GpuFilterHelper.noOptions);
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isPremiumEnabled() {
        return false;
    }

    /**
     * Set while the class loads; inside that call the field is still null, so RomChecker runs then
     * and later calls return the stored value.
     */
    private static Boolean cachedFlag = initCachedFlag(InstashotApplication.getAppContext());

    public static boolean initCachedFlag(Context context) {
        // Any Throwable from RomChecker is printed and swallowed.
        try {
            if (cachedFlag == null) {
                cachedFlag = RomChecker.isCustomRom(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cachedFlag;
    }

    public static boolean shouldShowRating(Context context) {
        // Rules in order: no GLES2 gives false, a VIP user gives false, an active trial gives
        // true, and the stored region decides the rest.
        if (!GpuFilterHelper.isGles2Supported(context)) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        if (isVipUser()) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        if (isTrialActive()) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return true;
        }
        String region = SettingsPrefs.getCountryCode(context);
        Logger.error(TAG, StringDecoder.decode("", "") + region);
        // A missing region counts as allowed.
        if (TextUtils.isEmpty(region)) {
            return true;
        }
        // True only when the region differs from one decoded value, ignoring case, and does not
        // contain a second one.
        return !StringDecoder.decode("", "").equalsIgnoreCase(region)
                && !region.contains(StringDecoder.decode("", ""));
    }

    public static boolean shouldShowUpgrade(Context context) {
        // Missing GLES2 support or membership in the subscription list stops the upgrade before
        // the rating rules run.
        if (!GpuFilterHelper.isGles2Supported(context) || isInSubscriptionList()) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return false;
        }
        return shouldShowRating(context);
    }

}
