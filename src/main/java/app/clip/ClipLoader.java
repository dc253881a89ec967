package app.clip;

import java.util.List;

import app.thumbnail.cache.KeyFrameCache;

/**
 * Reads the key frame times of a clip's video track into a {@link KeyFrameCache}, which the frame
 * extractor then uses to seek.
 */
public abstract class ClipLoader {
    protected KeyFrameCache listener;
    protected volatile boolean stopped;

    public abstract boolean open(String path, int width, int height);

    public abstract void release();

    protected abstract List<Long> scanKeyFrames(long startUs, long endUs);

    public void setListener(KeyFrameCache listener) {
        this.listener = listener;
    }

    /**
     * Scans the key frames from startUs to endUs, going on from the last one the cache already
     * holds, and saves the cache.
     */
    public void setOffsets(long startUs, long endUs) {
        if (listener == null) {
            return;
        }
        Long last = listener.getLastKeyFrame();
        List<Long> keyFrames = scanKeyFrames(last != null ? Math.max(startUs, last) : startUs, endUs);
        if (!stopped && !keyFrames.isEmpty()) {
            listener.addKeyFrames(keyFrames);
            listener.save();
        }
    }

    public void stop() {
        stopped = true;
    }
}
