package app.media.extract;

import g7.KeyFrameIndex;

/**
 * Extract video frame time by key frame
 */
public interface FrameExtractor {

    /**
     * Returns whether the source could be opened for extraction.
     */
    boolean open(String videoPath, int width, int height);

    void setListener(KeyFrameIndex listener);

    void extract(long startTimeUs, long endTimeUs);

    void release();

    void stop();
}
