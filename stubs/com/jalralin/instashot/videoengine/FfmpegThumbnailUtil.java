// Stand-in for the native video engine's frame grabber (its .so is not here).
// Frames and key-frame times come from the platform's MediaMetadataRetriever and MediaExtractor.
package com.jalralin.instashot.videoengine;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;

public class FfmpegThumbnailUtil {
    private MediaMetadataRetriever retriever;
    private String path;
    private int width;
    private int height;

    /** Opens the file for frames scaled to width x height; 0 on success, a negative code on failure. */
    public int init(String path, int width, int height, boolean useHwDecoder) {
        releaseRetriever();
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            this.path = path;
            this.width = width;
            this.height = height;
            return 0;
        } catch (Exception e) {
            releaseRetriever();
            return -1;
        }
    }

    public int open(String path, int width, int height, boolean useHwDecoder) {
        return init(path, width, height, useHwDecoder);
    }

    /** The frame nearest to timeUs, or the nearest key frame when accurate is false. */
    public Bitmap getFrame(long timeUs, boolean accurate) {
        if (retriever == null) {
            return null;
        }
        try {
            Bitmap frame = retriever.getFrameAtTime(Math.max(0, timeUs),
                    accurate ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame != null && width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
                if (scaled != frame) {
                    frame.recycle();
                }
                return scaled;
            }
            return frame;
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap getFrameAtTime(long timeUs, boolean useHwDecoder) {
        return getFrame(timeUs, true);
    }

    public FfmpegThumbnailInfo frameAt(long timeUs, boolean display) {
        Bitmap bitmap = getFrame(timeUs, display);
        if (bitmap == null) {
            return null;
        }
        FfmpegThumbnailInfo info = new FfmpegThumbnailInfo();
        info.bitmap = bitmap;
        info.timestampUs = timeUs;
        return info;
    }

    /** The first and last sample times of the video track, in microseconds. */
    public long[] native_GetClipRange() {
        long[] range = new long[2];
        MediaExtractor extractor = openVideoTrack();
        if (extractor == null) {
            return range;
        }
        try {
            range[0] = Math.max(0, extractor.getSampleTime());
            MediaFormat format = extractor.getTrackFormat(extractor.getSampleTrackIndex());
            range[1] = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : range[0];
            return range;
        } finally {
            extractor.release();
        }
    }

    /** The times of the key frames from startUs up to endUs. */
    public long[] native_GetKeyFrameTimeUs(long startUs, long endUs) {
        MediaExtractor extractor = openVideoTrack();
        if (extractor == null) {
            return new long[0];
        }
        List<Long> times = new ArrayList<>();
        try {
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_NEXT_SYNC);
            long last = -1;
            while (true) {
                long time = extractor.getSampleTime();
                if (time < 0 || time > endUs || time == last) {
                    break;
                }
                times.add(time);
                last = time;
                extractor.seekTo(time + 1, MediaExtractor.SEEK_TO_NEXT_SYNC);
            }
        } finally {
            extractor.release();
        }
        long[] result = new long[times.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = times.get(i);
        }
        return result;
    }

    private MediaExtractor openVideoTrack() {
        if (path == null) {
            return null;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    return extractor;
                }
            }
        } catch (Exception e) {
            // fall through: the file has no readable video track
        }
        extractor.release();
        return null;
    }

    private void releaseRetriever() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception e) {
                // already released
            }
            retriever = null;
        }
    }

    public static void release(FfmpegThumbnailUtil util) {
        if (util != null) {
            util.releaseRetriever();
        }
    }

    public static void releaseInstance(FfmpegThumbnailUtil util) {
        release(util);
    }
}
