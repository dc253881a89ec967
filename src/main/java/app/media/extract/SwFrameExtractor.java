/*
 * Gets key-frame times from FfmpegThumbnailUtil's native query instead of reading samples itself,
 * asking in 60-second windows and forwarding each window's times to the listener. open()
 * initializes the util with the path and size and releases it if init returns a negative value.
 * extract() ends by notifying the listener and releasing. The util field is volatile, and the loop
 * rechecks it each window, so a concurrent release ends the scan.
 */
package app.media.extract;

import com.jalralin.instashot.videoengine.FfmpegThumbnailUtil;

import app.timeline.DebugLog;

public class SwFrameExtractor extends BaseFrameExtractor {
    private volatile FfmpegThumbnailUtil thumbnailUtil;

    @Override
    public boolean open(String videoPath, int width, int height) {
        super.open(videoPath, width, height);
        thumbnailUtil = new FfmpegThumbnailUtil();
        // A negative result means init failed. release() frees the util and sets it to null, and
        // opened becomes false.
        int result = thumbnailUtil.init(videoPath, width, height, true);
        if (result < 0) {
            release();
        }
        this.opened = result >= 0;
        return this.opened;
    }

    @Override
    public void extract(long startTimeUs, long endTimeUs) {
        extracting = true;
        super.extract(startTimeUs, endTimeUs);
        if (thumbnailUtil == null) {
            extracting = false;
            return;
        }
        long startTime = Math.max(startTimeUs, getStartTimeUs());
        int count = 0;
        // key frames are queried in windows of 60 seconds
        long timeOffset = 60000000;
        for (long time = startTime; time < endTimeUs && !stopped && thumbnailUtil != null; time += timeOffset) {
            // Each window is inclusive at both ends and clamped to endTimeUs. For example, start 0
            // and end 150,000,000 give [0, 59,999,999], [60,000,000, 119,999,999] and
            // [120,000,000, 150,000,000].
            long next = Math.min(endTimeUs, time + timeOffset - 1);
            if (next != time) {
                // Copying to a local means a release on another thread that nulls the field cannot
                // swap it out between the check and the native call.
                FfmpegThumbnailUtil util = thumbnailUtil;
                if (util == null) {
                    break;
                }
                long[] times = util.native_GetKeyFrameTimeUs(time, next);
                count += times.length;
                addFrameTimes(times);
            }
        }

        DebugLog.logDebug("SWTimeExtractor", "count = " + count + ", duration = " + (System.currentTimeMillis() - startTimeMillis));
        listener.onExtractFinished();
        extracting = false;
        release();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // The util is handed back through releaseInstance, even when it is null, and then the
        // field is cleared.
        FfmpegThumbnailUtil.releaseInstance(thumbnailUtil);
        thumbnailUtil = null;
    }
}
