/*
 * Maps a resource type and server id to a local file path: type 0 goes under primaryBasePath and
 * type 1 under secondaryBasePath, joined by a decoded separator. Other types give null, and a null
 * ServerData gives an empty string; refreshFileState rejects both as empty.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import app.util2.AppUtils;
import strings.StringDecoder;

public class ResourcePaths {
    public static final String primaryBasePath = AppUtils.getTrashDir(InstashotApplication.getAppContext());
    public static final String secondaryBasePath = AppUtils.getExternalAppDir(InstashotApplication.getAppContext());

    public static String buildPath(int type, String serverID) {
        switch (type) {
            case 0: {
                return primaryBasePath + StringDecoder.decode("Lw==", "WYA9kilb") + serverID;
            }
            case 1: {
                return secondaryBasePath + StringDecoder.decode("Lw==", "1CLpPyWc") + serverID;
            }
        }
        return null;
    }

    public static String buildServerPath(ServerData serverData) {
        if (serverData == null) {
            return "";
        }
        return buildPath(serverData.type, serverData.serverID);
    }
}
