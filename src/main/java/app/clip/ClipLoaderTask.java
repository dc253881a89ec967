/*
 * Finds key frame timestamps with MediaExtractor: open selects the first track whose MIME type
 * starts with video/, and scanKeyFrames hops from one sync sample to the next inside the requested
 * range until stopped.
 */
package app.clip;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the key frames with the platform's MediaExtractor, from sync sample to sync sample.
 */
public class ClipLoaderTask extends ClipLoader {
    private MediaExtractor extractor;

    @Override
    public boolean open(String path, int width, int height) {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a file with no video track, frees the extractor before returning
        // false.
        release();
        return false;
    }

    @Override
    protected List<Long> scanKeyFrames(long startUs, long endUs) {
        List<Long> keyFrames = new ArrayList<>();
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
        long last = -1;
        while (!stopped) {
            long time = extractor.getSampleTime();
            // A negative time means the stream ended, a time past endUs leaves the range, and a
            // time not after the previous one means the seek did not advance, which would
            // otherwise repeat forever.
            if (time < 0 || time > endUs || time <= last) {
                break;
            }
            keyFrames.add(time);
            last = time;
            // Seeking one microsecond past the current key frame with SEEK_TO_NEXT_SYNC lands on
            // the following sync sample.
            extractor.seekTo(time + 1, MediaExtractor.SEEK_TO_NEXT_SYNC);
        }
        return keyFrames;
    }

    @Override
    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
