/*
 * Base FrameExtractor that holds the state shared by the hardware and software extractors: the
 * source path, the KeyFrameIndex listener, the opened, extracting and stopped flags, and the open
 * time. Subclasses call super.open and super.extract first, then do their own work, and report
 * key-frame times through addFrameTime or addFrameTimes. release() runs the onRelease hook, which
 * subclasses override to free their native resources. On its own, open returns false and extract
 * does nothing.
 */
package app.media.extract;

import g7.KeyFrameIndex;

import java.util.ArrayList;
import java.util.List;

public class BaseFrameExtractor implements FrameExtractor {
    protected String sourcePath;
    protected KeyFrameIndex listener;
    protected boolean opened;
    /**
     * These flags are volatile so that a write from another thread, such as stop(), is seen by a
     * running extract loop on its next check.
     */
    protected volatile boolean extracting = false;
    protected volatile boolean stopped = false;
    protected long startTimeMillis = 0;

    @Override
    public boolean open(String videoPath, int width, int height) {
        sourcePath = videoPath;
        // Wall-clock time of the last open, which subclasses subtract to log how long extraction
        // took.
        startTimeMillis = System.currentTimeMillis();
        return false;
    }

    @Override
    public void setListener(KeyFrameIndex listener) {
        this.listener = listener;
    }

    @Override
    public void extract(long startTimeUs, long endTimeUs) {

    }

    /**
     * Returns the listener's start time, or -1 when there is no listener or it reports null.
     * Callers take Math.max with the requested start, so -1 leaves the request unchanged.
     */
    protected long getStartTimeUs() {
        if (null != this.listener) {
            Long startTimeUs = this.listener.getStartTimeUs();
            return startTimeUs == null ? -1 : startTimeUs;
        }
        return -1;
    }

    protected void onRelease() {

    }

    /**
     * Wraps one time in a fresh list, because the listener only accepts lists. Times are silently
     * dropped when no listener is set.
     */
    protected void addFrameTime(long time) {
        if (null != this.listener) {
            List<Long> keyFrames = new ArrayList<>();
            keyFrames.add(time);
            this.listener.addKeyFrames(keyFrames);
        }
    }

    protected void addFrameTimes(long[] times) {
        if (null != this.listener) {
            List<Long> keyFrames = new ArrayList<>();
            for (long t : times) {
                keyFrames.add(t);
            }
            this.listener.addKeyFrames(keyFrames);
        }
    }

    @Override
    public void release() {
        this.onRelease();
    }

    @Override
    public void stop() {
        // Only raises the flag and frees nothing. A running extract loop sees the flag, stops, and
        // then releases on its own.
        this.stopped = true;
    }
}
