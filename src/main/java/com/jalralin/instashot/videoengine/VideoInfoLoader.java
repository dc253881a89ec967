/*
 * Probes a media file into a new MediaInfo and throws ErrorCodeException unless the probe returns
 * 1. It also throws unless the result has video, a positive width and height, and a duration that,
 * times 1000, is at least 100.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;

import app.util.AppLog;
import com.jalralin.instashot.ErrorCodeException;
import strings.StringDecoder;

public class VideoInfoLoader {

    private static final String logTag = StringDecoder.decode("", "");

    public static MediaInfo loadVideoInfo(Context context, String path) {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setPath(path);
        int errorCode = VideoEditor.getVideoInfo(context, path, mediaInfo);
        if (errorCode != 1) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            throw new ErrorCodeException(errorCode,
                    StringDecoder.decode("", ""));
        }
        // For example, a duration of 0.05 gives 50 and is rejected. The code thrown here is the
        // probe's, which is 1 at this point.
        if (!mediaInfo.hasVideo() || mediaInfo.getWidth() <= 0 || mediaInfo.getHeight() <= 0 || mediaInfo.getDuration() * 1000 < 100.0) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            throw new ErrorCodeException(errorCode,
                    StringDecoder.decode("", ""));
        }
        return mediaInfo;
    }
}
