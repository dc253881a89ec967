/*
 * Maps a download's category and server ID to a local file path. Category 0 goes under the
 * directory AppUtils.getMusicsDir returns and category 1 under AppUtils.getEffectsDir, both
 * resolved once at class load from the application context.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import app.util3.AppUtils;

public class ServerPaths {
    public static final String primaryDir = AppUtils.getMusicsDir(InstashotApplication.getAppContext());
    public static final String secondaryDir = AppUtils.getEffectsDir(InstashotApplication.getAppContext());

    public static String buildPath(int category, String serverId) {
        String dir;
        switch (category) {
            case 0:
                dir = primaryDir + "/";
                break;
            case 1:
                dir = secondaryDir + "/";
                break;
            // Any other category yields null. For example, buildPath(1, "x7") gives secondaryDir +
            // "/x7", while buildPath(2, "x7") gives null.
            default:
                return null;
        }

        return dir + serverId;
    }

    public static String getServerPath(ServerData serverData) {
        if (serverData == null) return "";
        return buildPath(serverData.type, serverData.serverID);
    }
}
