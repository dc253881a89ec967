/*
 * Picks which server host the app talks to. When the host-debug preference is on in a non-release
 * build, the host is pinned to the first entry of HOST_PRIMARY and stored choices are neither read
 * nor written. Otherwise the host is read from and saved to preferences.
 */
package com.jalralin.instashot;

import android.content.Context;

import app.settings.AppPreferences;

import java.util.Arrays;
import java.util.List;

import app.util3.AppUtils;

public class HostConfig {

    /**
     * These fixed-size lists from Arrays.asList are returned directly to callers, so set() on them
     * would change them for every caller.
     */
    private static final List<String> HOST_PRIMARY = Arrays.asList("cloud.host-one.example", "host-two.example");

    private static final List<String> HOST_LIST_PRIMARY = Arrays.asList("host-one.example", "cloud.host-one.example", "host-two.example");
    private static final List<String> HOST_LIST_ALTERNATE = Arrays.asList("cloud.host-one.example", "host-one.example", "host-two.example");

    public static String getHost(Context context) {
        if (isRestricted(context)) {
            return HOST_PRIMARY.get(0);
        } else {
            return AppPreferences.getHostAvailable(context);
        }
    }

    public static List<String> getHostList(Context context) {
        if (isRestricted(context)) {
            return HOST_PRIMARY;
        }
        if (useAlternateHosts()) {
            return HOST_LIST_ALTERNATE;
        }

        return HOST_LIST_PRIMARY;
    }

    private static boolean isRestricted(Context context) {
        return AppPreferences.isHostDebug(context) && !AppUtils.isReleaseBuild(context);
    }

    private static boolean useAlternateHosts() {
        // Always false, so getHostList falls through to HOST_LIST_PRIMARY.
        return false;
    }

    public static void saveHost(Context context, String host) {
        // Skipping the save keeps a debug session from overwriting the stored host that is used
        // once the restriction no longer applies.
        if (isRestricted(context)) {
            return;
        }
        AppPreferences.setHostAvailable(context, host);
    }
}
