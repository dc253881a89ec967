/*
 * Static checks that decide feature and region behaviour from the device, the GPU and a stored
 * carrier string. The lists and TAG are decoded once when the class loads, and cachedResult is
 * filled during that same load from InstashotApplication.getAppContext(). The region checks run in
 * a fixed order: OpenGL ES 2 support and the GPU rule lists first, then the carrier setting.
 * isAllowedRegionStrict adds rule C in front and then delegates to isAllowedRegion.
 */
package com.jalralin.instashot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.gpu.GpuFilterHelper;
import app.prefs3.SettingsStore;
import app.util.BuildChecks;
import app.util.DeviceFeatures;
import app.util.Logger;
import app.util2.AppUtils;

import java.util.Arrays;
import java.util.List;

import strings.StringDecoder;

import app.prefs3.VideoConfig;

public class AppFeatures {
    private static final String TAG;
    public static final List<String> ignoredDevices;
    public static final List<String> ignoredModels;
    /**
     * A null value means detection has not yet produced a result, which lets initCachedResult try
     * again on a later call.
     */
    private static Boolean cachedResult;

    static {
        TAG = StringDecoder.decode("", "");
        String[] blockCarrierList = new String[]{StringDecoder.decode("", "")};
        ignoredDevices = Arrays.asList(blockCarrierList);
        String[] strArray2 = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", "")};
        ignoredModels = Arrays.asList(strArray2);
        // The field is still null here, so initCachedResult runs the vendor-feature detection and
        // stores it; this assignment then writes the same value back, or false if detection threw.
        cachedResult = Boolean.valueOf(initCachedResult(InstashotApplication.getAppContext()));
    }

    public static boolean isProUser() {
        if (BuildChecks.isDebugBuild()) {
            return true;
        }
        // Debug builds always count as pro; otherwise the result depends only on the device
        // matching an entry of the encoded array.
        return AppUtils.matchesDeviceAnyArray(VideoConfig.encodedDeviceArray);
    }

    public static long getDelayMs() {
        return 50;
    }

    public static boolean matchesRuleB() {
        return AppUtils.matchesDeviceAny(GpuFilterHelper.SECONDARY_EXTENSIONS);
    }

    public static String getDefaultText() {
        return "";
    }

    public static boolean matchesRuleC() {
        return AppUtils.matchesDeviceAny(GpuFilterHelper.EMPTY_EXTENSIONS);
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isDebugOnly() {
        return false;
    }

    public static boolean isTestMode() {
        return false;
    }

    public static boolean isRestrictedDevice() {
        // A direct device match is tried first; failing that, the lowercased Build.DEVICE name
        // goes to AppUtils.anyContained along with the same list.
        if (AppUtils.matchesDeviceAny(ignoredDevices)) {
            return true;
        }
        return AppUtils.anyContained(ignoredDevices, Build.DEVICE.toLowerCase());
    }

    public static boolean isBlockedCarrier(Context context) {
        String carrier = SettingsStore.getStringSetting14(context);
        // A null or empty carrier counts as blocked here, while isAllowedRegion treats the same
        // case as allowed.
        if (TextUtils.isEmpty(carrier)) {
            return true;
        }
        for (String value : ignoredModels) {
            // The match is a case-insensitive substring test, so a carrier "Acme Mobile" is
            // blocked by an entry "MOBILE".
            if (carrier.toLowerCase().contains(value.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesRuleA() {
        return AppUtils.matchesDeviceAny(GpuFilterHelper.PRIMARY_EXTENSIONS);
    }

    public static boolean hasStoredFlag(Context context) {
        return PrefsHelper.getBoolean(context, StringDecoder.decode("", ""), false);
    }

    /**
     * If detection throws before a value is stored, this returns false and the next call tries
     * detection again; once a value is stored it is reused for every later call.
     */
    public static boolean initCachedResult(Context context) {
        try {
            if (cachedResult == null) {
                cachedResult = Boolean.valueOf(DeviceFeatures.hasVendorFeature(context));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return cachedResult != null && cachedResult.booleanValue();
    }

    public static boolean isBetaBuild() {
        return false;
    }

    public static boolean isAllowedRegion(Context context) {
        // Missing OpenGL ES 2 support or a rule B match rejects the device before the carrier is
        // looked at, and a rule A match then accepts it outright.
        if (!GpuFilterHelper.isOpenGlEs2Supported(context) || matchesRuleB()) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return false;
        } else if (matchesRuleA()) {
            Logger.error(TAG, StringDecoder.decode("", ""));
            return true;
        } else {
            String carrier = SettingsStore.getStringSetting14(context);
            Logger.error(TAG, StringDecoder.decode("", "") + carrier);
            // With no stored carrier the device is allowed, which is the opposite of
            // isBlockedCarrier.
            if (TextUtils.isEmpty(carrier)) {
                return true;
            }
            if (StringDecoder.decode("", "").equalsIgnoreCase(carrier)) {
                return false;
            }
            // A carrier is rejected when it equals the first decoded value, ignoring case, or
            // contains the second as a case-sensitive substring; any other carrier is allowed.
            return carrier.contains(StringDecoder.decode("", "")) ? false : true;
        }
    }

    public static boolean isAllowedRegionStrict(Context context) {
        // Rule C and OpenGL ES 2 support are checked before the full isAllowedRegion sequence, so
        // a rule C device is rejected even if it would match rule A.
        if (GpuFilterHelper.isOpenGlEs2Supported(context) && !matchesRuleC()) {
            return isAllowedRegion(context);
        }
        Logger.error(TAG, StringDecoder.decode("", ""));
        return false;
    }
}
