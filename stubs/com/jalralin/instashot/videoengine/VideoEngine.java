// Stand-in for the native video engine's encoder and muxer (its .so is not here).
// Without the engine no encoder can be started, so a save ends with the engine's
// "video encoder init" failure code, a positive code as the engine reports its failures;
// the seeded random generator is rebuilt in Java.
package com.jalralin.instashot.videoengine;

import java.io.EOFException;
import java.util.Random;

public class VideoEngine {
    /** Returned when no encoder could be created: ERROR_VE_VIDEO_ENCODER_INIT (app.settings.ErrorCodes). */
    private static final int ERROR_NO_ENCODER = 0x1609;

    private boolean hardwareRequested;
    private boolean started;
    private long encodedTimeUs;

    public void init(boolean useHardwareEncoder) {
        hardwareRequested = useHardwareEncoder;
    }

    public int startEncodeWithAudio(VideoProject project) {
        started = false;
        return ERROR_NO_ENCODER;
    }

    public boolean isHardwareEncoder() {
        return hardwareRequested && started;
    }

    public void makeCurrent() {
        // no GL context exists without the engine
    }

    public int encodeFrame(long timestampUs) {
        if (!started) {
            return ERROR_NO_ENCODER;
        }
        encodedTimeUs = Math.max(encodedTimeUs, timestampUs);
        return 0;
    }

    public long getEncodedTime() {
        return encodedTimeUs;
    }

    /** Nothing was encoded, so muxing ends at once. */
    public long muxMedia() throws VideoEditorException, EOFException {
        throw new EOFException("no encoded media to mux");
    }

    public void stopEncode() {
        started = false;
    }

    public void release() {
        started = false;
        encodedTimeUs = 0;
    }

    /** A pseudo-random non-negative value that is the same for the same seed. */
    public static long nativeRandom(int seed) {
        return new Random(seed).nextLong() & Long.MAX_VALUE;
    }
}
