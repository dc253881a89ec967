package app.codec;

/**
 * Reads the result code of the hardware encoder probe: bit flags for a successful probe, a probe
 * that timed out, and the width and height alignments the encoder accepts. The stored width and
 * height multiples use the same flag values.
 */
public class HwCodecSupport {
    public static final int SUCCESS = 1;
    public static final int HEIGHT_ALIGN_2 = 2;
    public static final int HEIGHT_ALIGN_8 = 8;
    public static final int WIDTH_ALIGN_8 = 256;
    public static final int TIMEOUT = 4096;

    public static boolean isSuccess(int code) {
        return (code & SUCCESS) != 0;
    }

    public static boolean isTimeout(int code) {
        return (code & TIMEOUT) != 0;
    }

    public static boolean isWidthAligned256(int code) {
        return (code & WIDTH_ALIGN_8) != 0;
    }

    public static boolean isHeightAligned2(int code) {
        return (code & HEIGHT_ALIGN_2) != 0;
    }

    public static boolean isHeightAligned8(int code) {
        return (code & HEIGHT_ALIGN_8) != 0;
    }

    /** Smallest width and height steps the encoder accepted; 16 where no finer step passed. */
    public static int[] getSize(int code) {
        int width = isWidthAligned256(code) ? 8 : 16;
        int height = isHeightAligned2(code) ? 2 : (isHeightAligned8(code) ? 8 : 16);
        return new int[]{width, height};
    }
}
