/*
 * Runs the encoder capability query on its own thread and waits for it for at most three seconds;
 * the worker writes its code to a volatile field, so the waiting thread sees it. A thread still
 * alive after the wait gives TIMEOUT; otherwise the query's code is returned, where 0 means no
 * H.264 encoder with video capabilities was found or the query threw.
 */
package app.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Asks the device's H.264 encoder which width and height alignments it accepts and returns them as
 * a HwCodecSupport result code; a query that does not finish within the time limit gives TIMEOUT.
 */
public class CodecProbe {
    private static final String MIME_TYPE = "video/avc";
    private static final long TIMEOUT_MS = 3000;

    private volatile int result;

    public int probe() {
        Thread thread = new Thread(() -> result = queryEncoder(), "CodecProbe");
        thread.start();
        try {
            thread.join(TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A worker that is still running is not stopped, and whatever it stores later is not
        // returned by this call.
        return thread.isAlive() ? HwCodecSupport.TIMEOUT : result;
    }

    private static int queryEncoder() {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!MIME_TYPE.equalsIgnoreCase(type)) {
                        continue;
                    }
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps == null) {
                        continue;
                    }
                    // Example: width alignment 2 and height alignment 2 give 1 | 256 | 2 = 259; a
                    // height alignment of 16 adds no height flag.
                    int code = HwCodecSupport.SUCCESS;
                    if (caps.getWidthAlignment() <= 8) {
                        code |= HwCodecSupport.WIDTH_ALIGN_8;
                    }
                    if (caps.getHeightAlignment() <= 2) {
                        code |= HwCodecSupport.HEIGHT_ALIGN_2;
                    } else if (caps.getHeightAlignment() <= 8) {
                        code |= HwCodecSupport.HEIGHT_ALIGN_8;
                    }
                    // Only the first encoder that lists video/avc with video capabilities is
                    // examined.
                    return code;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }
}
