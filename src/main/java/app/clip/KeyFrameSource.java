/*
 * Gets key frame timestamps from the native thumbnail utility instead of MediaExtractor: open
 * treats a return code of 0 as success, and scanKeyFrames copies the times the native call returns
 * for the range, stopping early once stop has been called.
 */
package app.clip;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the key frames through the video engine's thumbnail utility, for files the platform
 * extractor can't open.
 */
public class KeyFrameSource extends ClipLoader {
    private FfmpegThumbnailUtil util;

    @Override
    public boolean open(String path, int width, int height) {
        util = new FfmpegThumbnailUtil();
        if (util.open(path, width, height, false) == 0) {
            return true;
        }
        // A failed open releases the utility at once and leaves util null.
        release();
        return false;
    }

    @Override
    protected List<Long> scanKeyFrames(long startUs, long endUs) {
        List<Long> keyFrames = new ArrayList<>();
        for (long time : util.native_GetKeyFrameTimeUs(startUs, endUs)) {
            if (stopped) {
                break;
            }
            keyFrames.add(time);
        }
        return keyFrames;
    }

    @Override
    public void release() {
        FfmpegThumbnailUtil.release(util);
        util = null;
    }
}
