/*
 * Small media helpers: switchable debug and error logging, encoder bitrate-mode selection, the
 * path of a hidden cache directory, and rounding to an even integer.
 */
package app.media2;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.Log;

import app.util.PathUtils;

public class AppUtils {

    /**
     * These flags gate logDebug and logError; both start true.
     */
    private static boolean logDebugEnabled = true;
    private static boolean logErrorEnabled = true;

    public static void logDebug(String tag, String text) {
        if (logDebugEnabled) Log.d(tag, text);
    }

    public static void logError(String tag, String text) {
        if (logErrorEnabled) Log.e(tag, text);
    }

    public static int chooseBitrateMode(MediaCodecInfo codecInfo, String mime) {
        if (codecInfo == null) {
            return -1;
        }

        // A missing capabilities object at any step ends the search with -1 instead of throwing.
        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mime);
        if (codecCapabilities == null) {
            return -1;
        }
        MediaCodecInfo.EncoderCapabilities caps = codecCapabilities.getEncoderCapabilities();
        if (caps == null) {
            return -1;
        }
        // Modes are tried in the order CQ, CBR, VBR, and the first one the encoder supports is
        // returned, while -1 means none is supported. Each choice is logged through logError.
        if (caps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
            logError("Utils", "API-21, Choose bit mode:" + "BITRATE_MODE_CQ");
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ;
        }
        if (caps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            logError("Utils", "API-21, Choose bit mode:" + "BITRATE_MODE_CBR");
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR;
        }
        if (caps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
            logError("Utils", "API-21, Choose bit mode:" + "BITRATE_MODE_VBR");
            return MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        }
        logError("Utils", "API-21, Choose bit mode:" + "BITRATE_MODE_DISABLE");
        return -1;
    }

    public static String getCachePath(Context context) {
        // A null context gives an empty string rather than a path; otherwise the result is the
        // root dir followed by /.cache.
        if (context == null) {
            return "";
        }

        return PathUtils.getRootDir(context) + "/" + ".cache";
    }

    public static int roundUpToEven(double value) {
        int result;
        result = (int) Math.round(value);

        // Adding the remainder moves odd values one step away from zero: 3.4 rounds to 3 and
        // becomes 4, 4.6 rounds to 5 and becomes 6, 2.2 stays 2, and -3 becomes -4 because -3 % 2
        // is -1.
        return result + result % 2;
    }
}
