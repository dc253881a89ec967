/*
 * Finds key-frame times with Android's MediaExtractor by walking the compressed samples of the
 * first video track, without decoding them. open() creates the extractor and selects that track.
 * extract() seeks, reports the time of every sync sample up to the end bound, then notifies the
 * listener and releases. onRelease() frees the extractor and sets it to null, so any later extract
 * returns at once until open is called again.
 */
package app.media.extract;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import app.timeline.DebugLog;

public class HwFrameExtractor extends BaseFrameExtractor {
    private MediaExtractor extractor = null;
    private MediaFormat videoFormat;

    /**
     * Returns the index of the first track whose MIME type starts with "video/". It returns -1 for
     * a null extractor or when there is no video track.
     */
    private int findVideoTrack(MediaExtractor ext) {
        if (ext == null) {
            return -1;
        }
        int trackCount = ext.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = ext.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean open(String videoPath, int width, int height) {
        super.open(videoPath, width, height);
        boolean result;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(videoPath);
            int videoTrack = findVideoTrack(extractor);
            MediaFormat format = extractor.getTrackFormat(videoTrack);
            if (videoTrack >= 0 && format != null) {
                extractor.selectTrack(videoTrack);
                videoFormat = format;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onRelease();
        }
        // The result is true whenever nothing threw, even if no track was selected. In that case
        // videoFormat stays null and extract returns immediately.
        result = extractor != null;
        opened = result;
        return result;
    }

    @Override
    public void extract(long startTimeUs, long endTimeUs) {
        extracting = true;
        super.extract(startTimeUs, endTimeUs);
        // The scan starts at the later of the requested start and the listener's start time.
        long startTime = Math.max(startTimeUs, getStartTimeUs());
        if (videoFormat == null || extractor == null) {
            extracting = false;
            return;
        }
        int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
        int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
        // Sample times are treated as offsets from startTimeUs, and startTimeUs is added back when
        // reporting. For example, with startTimeUs=2,000,000 and a listener start of 5,000,000,
        // the seek goes to 3,000,000 (the sync at or before it), and a sync sample at 2,500,000 is
        // reported as 4,500,000.
        extractor.seekTo(startTime - startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        int i = 0;

        while (true) {
            if (stopped) {
                break;
            }
            byteBuffer.position(0);
            int flag = extractor.getSampleFlags();
            // A sample counts only when its flags equal the sync flag exactly.
            if (flag == MediaExtractor.SAMPLE_FLAG_SYNC) {
                ++i;
                addFrameTime((extractor.getSampleTime() + startTimeUs));
            }

            // The loop ends at end of stream, when the next sample's shifted time passes
            // endTimeUs, or on stop.
            if (!extractor.advance() || extractor.getSampleTime() + startTimeUs > endTimeUs) {
                break;
            }
        }

        DebugLog.logDebug("HWTimeExtractor", "count = " + i + ", duration = " + (System.currentTimeMillis() - startTimeMillis));
        // The listener is told the scan is finished, the flag is cleared, and then the extractor
        // is released. A second extract therefore needs a new open.
        listener.onExtractFinished();
        extracting = false;
        release();
        byteBuffer.clear();
    }

    @Override
    protected void onRelease() {
        super.onRelease();

        // The extractor is set to null in finally, so it ends up null even if release throws.
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            extractor = null;
        }
    }
}
