/*
 * Detects a stalled write by watching a file's length: checkStalled returns true only when the
 * same stateId and length have been seen unchanged for at least 20 seconds, and any change to
 * either resets the clock.
 */
package app.audio;

import app.util.FileUtils2;

import java.util.Timer;

public class ProgressWatchdog extends java.util.Timer {
    private int stateId;
    private long stateHash;
    private long lastUpdateTime;

    public ProgressWatchdog() {
        lastUpdateTime = System.currentTimeMillis();
    }

    private void updateState(int stateId, long newHashcode) {
        this.stateId = stateId;
        stateHash = newHashcode;
        lastUpdateTime = System.currentTimeMillis();
    }

    public boolean checkStalled(int stateId, String filePath) {
        long newHashcode = FileUtils2.getFileLength(filePath);
        int oldStateId = this.stateId;
        if (oldStateId != stateId || stateHash != newHashcode) {
            updateState(stateId, newHashcode);
            return false;
        } else {
            // Example: same state and length first seen at 0 s, asked at 19 s gives false, at 20 s
            // true.
            return System.currentTimeMillis() - lastUpdateTime >= 20000L;
        }
    }
}
