/*
 * Maps a server item's type and ID to a local file path under one of three app directories, which
 * are resolved once when the class loads.
 */
package com.torsavia.slideshow.edit.loaddata;

import com.jalralin.instashot.InstashotApplication;
import com.torsavia.slideshow.edit.loaddata.data.ServerData;

import app.util2.AppUtils;

import strings.StringDecoder;

public class ServerUrls {
    public final static String effectRoot = AppUtils.getPreviewDir(InstashotApplication.getAppContext());
    public final static String musicRoot = AppUtils.getFontDir(InstashotApplication.getAppContext());
    public final static String templateRoot = AppUtils.getProjectDir(InstashotApplication.getAppContext());

    /**
     * Type 0 uses effectRoot, 1 musicRoot and 2 templateRoot, each followed by a decoded string
     * and serverId. Any other type returns null.
     */
    public static String buildPathByType(int type, String serverId) {
        String writableFolder = null;
        switch (type) {
            case 0:
                writableFolder = effectRoot + StringDecoder.decode("Lw==", "zLSq1Wtw");
                break;
            case 1:
                writableFolder = musicRoot + StringDecoder.decode("Lw==", "dwTnnFlm");
                break;
            case 2:
                writableFolder = templateRoot + StringDecoder.decode("Lw==", "O8IDrUIM");
                break;
        }
        if (writableFolder != null) {
            writableFolder = writableFolder + serverId;
        }
        return writableFolder;
    }

    /**
     * Null data gives an empty string rather than null; callers that use TextUtils.isEmpty treat
     * both alike.
     */
    public static String buildPath(ServerData data) {
        if (data == null) {
            return "";
        }
        return buildPathByType(data.type, data.serverID);
    }
}
