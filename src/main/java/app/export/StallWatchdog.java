package app.export;

import app.util.FileUtils;
import app.util.FileUtils2;

import java.util.Timer;

/**
 * Wall-clock stall detector: reports a stall when neither the progress
 * percent nor the output file size has changed for STALL_THRESHOLD_MS.
 */
public class StallWatchdog extends Timer {

    private static final long STALL_THRESHOLD_MS = 20_000L;

    private long mLastSize;
    private int mLastPercent;
    private long mLastProgressTimeMs;

    /**
     * The window starts at construction. A first call reporting percent 0 and size 0 matches the
     * zero defaults and is measured from here.
     */
    public StallWatchdog() {
        mLastProgressTimeMs = System.currentTimeMillis();
    }

    /**
     * Record the latest observed progress snapshot and restart the stall timer.
     */
    private void updateState(int percent, long size) {
        mLastPercent = percent;
        mLastSize = size;
        mLastProgressTimeMs = System.currentTimeMillis();
    }

    /**
     * Checks whether the encoder appears to have stalled.
     *
     * @return true if neither percent nor output file size has changed for
     *         STALL_THRESHOLD_MS.
     */
    public boolean isStalled(int percent, String outputPath) {
        long size = FileUtils2.getFileLength(outputPath);

        // A change in either value restarts the 20 s window. For example, the same percent with a
        // file grown by one byte resets it.
        if (mLastPercent == percent && mLastSize == size) {
            long elapsed = System.currentTimeMillis() - mLastProgressTimeMs;
            return elapsed >= STALL_THRESHOLD_MS;
        }

        updateState(percent, size);
        return false;
    }
}
