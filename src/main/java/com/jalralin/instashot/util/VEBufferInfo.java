package com.jalralin.instashot.util;

/**
 * One encoded or raw frame passed between the video engine and an encoder: offset and size of the
 * data in the buffer, its time stamp (microseconds) and flags (0 plain, 1 key frame, 2 codec
 * config, -1 end of stream).
 */
public class VEBufferInfo {
    public int offset;
    public int size;
    public long pts;
    public int flags;

    public void reset() {
        offset = 0;
        size = 0;
        pts = 0;
        flags = 0;
    }
}
