package com.jalralin.instashot.videoengine;

import android.text.TextUtils;

public class SpeedConfigUtils {
    /**
     * Two speed configs are the same when both are unset, or when they point at the same source and
     * smoothed files over the same range.
     */
    public static boolean isSame(VideoTrackItem first, VideoTrackItem second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return TextUtils.equals(pathOf(first.getMediaInfo()), pathOf(second.getMediaInfo()))
                && TextUtils.equals(first.getClipInfo() != null ? first.getClipInfo().getPath() : null,
                        second.getClipInfo() != null ? second.getClipInfo().getPath() : null)
                && first.getStartOffsetUs() == second.getStartOffsetUs()
                && first.getDurationUs() == second.getDurationUs();
    }

    private static String pathOf(MediaInfo info) {
        return info != null ? info.getPath() : null;
    }
}
