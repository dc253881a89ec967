/*
 * Provides switchable logging, encoder bitrate-mode probing, a cache path helper and an
 * even-rounding helper.
 */
package app.gif;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.util.Log;

import app.util.FileUtils;
import strings.StringDecoder;

/**
 * 视频编解码工具类
 */
public class CodecUtils {

    public static final String TAG = StringDecoder.decode("", "");
    /**
     * Both flags start true; when a flag is false, its log helper drops the message.
     */
    private static boolean errorEnabled = true;
    private static boolean debugEnabled = true;

    /**
     * 打印调试日志
     */
    public static void logDebug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    /**
     * 打印错误日志
     */
    public static void logError(String tag, String message) {
        if (errorEnabled) {
            Log.e(tag, message);
        }
    }

    /**
     * 获取编解码器比特率模式支持情况
     * 0: BITRATE_MODE_CQ
     * 1: BITRATE_MODE_VBR
     * 2: BITRATE_MODE_CBR
     */
    public static int getBitrateModeSupport(MediaCodecInfo codecInfo, String mime) {
        if (codecInfo == null) {
            return -1;
        }

        // getCapabilitiesForType throws IllegalArgumentException when the codec lacks this MIME
        // type, and this method does not catch it.
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
        if (capabilities == null) {
            return -1;
        }

        // Decoders have no encoder capabilities, so they also give -1.
        MediaCodecInfo.EncoderCapabilities encoderCaps = capabilities.getEncoderCapabilities();
        if (encoderCaps == null) {
            return -1;
        }

        // Check CQ mode first
        if (encoderCaps.isBitrateModeSupported(0x0)) {
            // Each outcome is logged at error level, so it is silenced only when errorEnabled is
            // false.
            logError(TAG, StringDecoder.decode("", ""));
            return 0;
        } else if (encoderCaps.isBitrateModeSupported(0x2)) {
            // CBR is tried before VBR, so an encoder offering both reports 2.
            logError(TAG, StringDecoder.decode("", ""));
            return 2;
        } else if (encoderCaps.isBitrateModeSupported(0x1)) {
            logError(TAG, StringDecoder.decode("", ""));
            return 1;
        } else {
            logError(TAG, StringDecoder.decode("", ""));
            return -1;
        }
    }

    /**
     * 获取缓存根目录
     */
    public static String getCacheRoot(Context context) {
        // A null context yields an empty string rather than a path.
        if (context == null) {
            return "";
        }
        return FileUtils.getPreferredDir(context) + StringDecoder.decode("", "");
    }

    /**
     * 四舍五入到偶数
     */
    public static int roundToEven(double value) {
        // Odd results move one step away from zero: 2.6 rounds to 3 and becomes 4, and -2.6 rounds
        // to -3 and becomes -4; even results stay as they are.
        int roundedValue = (int) Math.round(value);
        int remainder = roundedValue % 2;
        return roundedValue + remainder;
    }
}
