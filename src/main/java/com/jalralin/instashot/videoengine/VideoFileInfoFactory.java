/*
 * Probes a file with VideoEditor.getVideoInfo into a new ClipState and returns it only when the
 * probe returns 1. The state must also have video, a positive width and height, and a duration of
 * at least 0.1 seconds. Any other outcome throws the unchecked ErrorCodeException.
 */
package com.jalralin.instashot.videoengine;

import android.content.Context;

import com.jalralin.instashot.ErrorCodeException;
import app.util.Logger;

public class VideoFileInfoFactory {
    public static ClipState createVideoFileInfo(Context context, String filePath) {
        ClipState clipState = new ClipState();
        clipState.setFilePath(filePath);

        int c = VideoEditor.getVideoInfo(context, filePath, clipState);
        if (c != 1) {
            Logger.debug("VideoFileInfoFactory", "onCreateVideoInfo failed: get video info failed");
            throw new ErrorCodeException(c, "GetVideoInfo Failed");
        } else if (clipState.hasVideo()
                && clipState.getWidth() > 0
                && clipState.getHeight() > 0
                && clipState.getDuration() * 1000.0d >= 100.0d) {
            return clipState;
        } else {
            Logger.debug("VideoFileInfoFactory", "onCreateVideoInfo failed: Wrong video file");
            // Duration is in seconds, so 0.05 becomes 50 after the multiplication and fails the
            // check. Here the exception carries code 1.
            throw new ErrorCodeException(c, "Wrong video file");
        }
    }
}
