/*
 * Maps a downloadable item to its local file path. The static block reads four directories from
 * AppUtils once, when the class is first used, so the application context must already exist then.
 * buildPath picks the directory by type code and appends a decoded piece and the serverID.
 * getPathForData adds a null check; LoadManager and ServerDataDispatcher use it for download
 * targets and existence checks.
 */
package com.torsavia.slideshow.edit.loaddata;

import android.content.Context;

import com.jalralin.instashot.InstashotApplication;

import jp.co.cyberagent.android.gpuimage.entity.ServerData;

import app.util2.AppUtils;
import strings.StringDecoder;

public class ServerPathBuilder {
    public static final String baseDir;
    public static final String musicDir;
    public static final String pipEffectDir;
    public static final String templateDir;

    static {
        Context context = InstashotApplication.getAppContext();
        baseDir = AppUtils.getPreviewDir(context);
        musicDir = AppUtils.getFontDir(context);
        templateDir = AppUtils.getProjectDir(context);
        pipEffectDir = AppUtils.getAudioDir(context);
    }

    /**
     * Built from baseDir and two decoded pieces, with no serverID.
     */
    public static String getBasePath() {
        return baseDir + StringDecoder.decode("", "") + StringDecoder.decode("", "");
    }

    public static String getPathForData(ServerData serverData) {
        // Null data gives an empty string, while an unknown type gives null; refreshDownloadState
        // tests with TextUtils.isEmpty, which covers both.
        return serverData == null ? "" : buildPath(serverData.type, serverData.serverID);
    }

    /**
     * Type 0 uses baseDir, 1 musicDir, 2 templateDir and 3 pipEffectDir; for example, type 3 with
     * serverID "x7" gives pipEffectDir plus the decoded piece plus "x7". These codes differ from
     * the model type codes that LoadManager's handler reads from arg1.
     */
    public static String buildPath(int type, String serverID) {
        switch (type) {
            case 0:
                return baseDir + StringDecoder.decode("", "") + serverID;
            case 1:
                return musicDir + StringDecoder.decode("", "") + serverID;
            case 2:
                return templateDir + StringDecoder.decode("", "") + serverID;
            case 3:
                return pipEffectDir + StringDecoder.decode("", "") + serverID;
            default:
                return null;
        }
    }
}
