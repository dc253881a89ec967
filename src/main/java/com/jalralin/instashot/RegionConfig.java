/*
 * Picks a region code and a region list depending on whether region lock is active, which needs
 * the stored lock setting and a non-release build. While locked, the code is fixed to
 * DEFAULT_REGION, list A is returned and setRegion ignores writes. Otherwise the stored region is
 * used and the list depends on isExcluded.
 */
package com.jalralin.instashot;

import android.content.Context;

import strings.StringDecoder;

import java.util.Arrays;
import java.util.List;

import app.export2.SettingsPrefs;

import app.util3.AppUtils;

public class RegionConfig {
    private static final String DEFAULT_REGION = StringDecoder.decode("", "");
    private static final String REGION_A = StringDecoder.decode("", "");
    private static final String REGION_B = StringDecoder.decode("", "");

    private static final List<String> regionListA = Arrays.asList(
            StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    private static final List<String> regionListB = Arrays.asList(
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    private static final List<String> regionListC = Arrays.asList(
            StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));

    public static String getRegionCode(Context appContext) {
        final boolean isLocked = isRegionLocked(appContext);
        // While locked, the stored region is ignored but not overwritten, so it comes back once
        // the lock ends.
        return isLocked ? DEFAULT_REGION : SettingsPrefs.getStoredRegion(appContext);
    }

    public static List<String> getRegionList(Context appContext) {

        boolean lock = isRegionLocked(appContext);

        if (lock) {
            return regionListA;
        }

        // isExcluded always returns false, so an unlocked call returns regionListB.
        boolean exclude = isExcluded();
        if (exclude) {
            return regionListC;
        }

        return regionListB;
    }

    private static boolean isRegionLocked(Context appContext) {
        // Both conditions are needed, so in a release build the stored lock setting has no effect.
        return SettingsPrefs.isRegionLockEnabled(appContext)
                && !AppUtils.isReleaseBuild(appContext);
    }

    private static boolean isExcluded() {
        return false;
    }

    public static void setRegion(Context context, String code) {
        boolean lock = isRegionLocked(context);
        // Writes are dropped while locked, so getRegionCode keeps returning DEFAULT_REGION.
        if (lock) {
            return;
        }
        SettingsPrefs.setStoredRegion(context, code);
    }
}
