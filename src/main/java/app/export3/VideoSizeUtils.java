/*
 * Chooses an export size aligned to the device's encoder steps and within the capped maximum
 * encode size. It also fits sizes to an aspect ratio and derives a maximum output side. Candidate
 * sizes aligned up and down are filtered for unsupported ratios and oversize, and the remaining
 * one closest to the requested ratio wins. resetAfterSave clears save-related preferences and
 * deletes the project's files.
 */
package app.export3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import app.codec.HwCodecSupport;
import app.geometry.Size2;
import app.settings.AppPreferences;
import app.settings.ServicePreferences;
import app.util.Logger;
import app.util3.AppUtils;
import app.util.DisplayUtils;

import com.jalralin.instashot.videoengine.VideoProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class VideoSizeUtils {

    /**
     * 根据设备编码对齐步伐和最大支持尺寸，确定导出视频的尺寸；
     * <p>
     * 没有合适的候选尺寸时，宽高均做AppUtils.roundUpTo16操作
     */

    public static Size2 computeOutputSize(Context context, int videoWidth, int videoHeight, double outputVideoRatio) {
        Size2 outputSize = null;
        // Width and height steps come from encoder alignment flags stored in ServicePreferences.
        int[] gridSteps = getDeviceGridSteps(context);

        // The four candidates combine width aligned up or down with height aligned up or down.
        Size2[] possibleSize = new Size2[4];
        possibleSize[0] = new Size2(alignUp(gridSteps[0], videoWidth), alignUp(gridSteps[1], videoHeight));
        possibleSize[1] = new Size2(alignDown(gridSteps[0], videoWidth), alignDown(gridSteps[1], videoHeight));
        possibleSize[2] = new Size2(alignUp(gridSteps[0], videoWidth), alignDown(gridSteps[1], videoHeight));
        possibleSize[3] = new Size2(alignDown(gridSteps[0], videoWidth), alignUp(gridSteps[1], videoHeight));

        List<Size2> lists = new ArrayList<>(Arrays.asList(possibleSize));
        //移除不支持的宽高比，以及宽高超过最大支持尺寸的候选尺寸
        Iterator<Size2> sizeIterator = lists.iterator();
        while (sizeIterator.hasNext()) {
            if (isOversized(context, sizeIterator.next(), outputVideoRatio)) {
                sizeIterator.remove();
            }
        }

        double perfectRatio = 0;
        double minRatio = Integer.MAX_VALUE;
        // Fallback when every candidate is removed: both sides rounded up with
        // AppUtils.roundUpTo16.
        outputSize = new Size2(AppUtils.roundUpTo16(videoWidth), AppUtils.roundUpTo16(videoHeight));
        for (Size2 fixSize : lists) {
            // Picks the smallest absolute ratio difference; on ties the earlier candidate wins.
            // Example: 1000x1000 with steps of 16 and ratio 1.0 gives 1008x1008, 992x992, 1008x992
            // and 992x1008, and 1008x1008 is chosen.
            perfectRatio = Math.abs((float) fixSize.getWidth() / fixSize.getHeight() - outputVideoRatio);
            if (perfectRatio < minRatio) {
                outputSize = fixSize;
                minRatio = perfectRatio;
            }
        }
        Logger.error("SaveVideoHelper", "request videoWidth=" + videoWidth + ", videoHeight=" + videoHeight + ", outputSize=" + outputSize + ", ratio=" +
                (float) outputSize.getWidth() / outputSize.getHeight() + ", outputVideoRatio=" + outputVideoRatio);
        return outputSize;
    }

    /**
     * 获取设备编码宽、高的对齐步伐。
     *
     * @param context 上下文。
     * @return 宽、高的对齐步伐。
     */
    private static int[] getDeviceGridSteps(Context context) {
        // Both steps default to 16 and are relaxed only when the stored multiples pass the
        // HwCodecSupport checks.
        int[] result = new int[]{16, 16};
        int encodeWidthMultiple = ServicePreferences.getEncodeWidthMultiple(context);
        int encodeHeightMultiple = ServicePreferences.getEncodeHeightMultiple(context);

        if (HwCodecSupport.isWidthAligned256(encodeWidthMultiple)) {
            result[0] = 8;
        }

        // The height step is 2 if that check passes, otherwise 8 if that one does, otherwise 16.
        if (HwCodecSupport.isHeightAligned2(encodeHeightMultiple)) {
            result[1] = 2;
        } else if (HwCodecSupport.isHeightAligned8(encodeHeightMultiple)) {
            result[1] = 8;
        }
        return result;
    }

    /**
     * 将value向上对齐到align的整数倍。
     *
     * @param align 对齐步伐值。
     * @param value 要对齐的值。
     * @return 对齐后的值。
     */
    public static int alignUp(int align, double value) {
        // Rounds value up to an integer, then up to a multiple of align: 1000.2 with align 16
        // gives 1001, then 1008.
        return ((int) Math.ceil(value) + align - 1) / align * align;
    }

    /**
     * 将value向下对齐到align的整数倍。
     *
     * @param align 对齐步伐值。
     * @param value 要对齐的值。
     * @return 对齐后的值。
     */
    public static int alignDown(int align, double value) {
        // Truncates toward zero before aligning: 1000.7 with align 16 gives 1000, then 992.
        return (int) value / align * align;
    }

    /**
     * 输出比例为4:5时比例更窄的尺寸、输出比例为1.91:1时比例更宽的尺寸不支持。
     *
     * @param size  要检查的尺寸。
     * @param ratio 输出比例。
     * @return 是否为不支持的宽高比。
     */
    private static boolean isUnsupportedRatio(Size2 size, double ratio) {
        // The candidate's ratio is computed in float precision.
        double r2 = (float) size.getWidth() / size.getHeight();

        // Only ratios within 0.001 of 0.8 or 1.91 are restricted: narrower than 0.8 or wider than
        // 1.91 is rejected.
        if (Math.abs(0.8f - ratio) <= 0.001f && r2 < ratio
                || Math.abs(1.91f - ratio) <= 0.001f && r2 > ratio) {
            return true;
        }
        return false;
    }

    /**
     * 判断给定尺寸是否为不支持的宽高比，或宽高超过最大支持尺寸。
     *
     * @param context          上下文。
     * @param size             要检查的尺寸。
     * @param outputVideoRatio 输出比例。
     * @return 是否不支持该尺寸。
     */
    private static boolean isOversized(Context context, Size2 size, double outputVideoRatio) {
        // Reads the cached maximum on each call, so the first call may run the codec query.
        Size2 maxSize = VideoCodecUtils.getMaxSizeCapped(context);
        return isUnsupportedRatio(size, outputVideoRatio) || size.getWidth() > maxSize.getWidth() || size.getHeight() > maxSize.getHeight();
    }

    /**
     * 根据输入尺寸计算输出尺寸，确保在输出比例下尺寸适合并确保尺寸为整数。
     *
     * @param size    输入尺寸。
     * @param ratio   输出比例。
     * @return 计算后的输出尺寸。
     */
    public static Size2 fitToRatio(Size2 size, double ratio) {
        // Shrinks one side so the result has the given ratio. For example, 1080x1920 at ratio 1.0
        // becomes 1080x1080, and at ratio 0.5 becomes 960x1920; results are truncated to int.
        double aspectRatio = (double) size.getWidth() / (double) size.getHeight();
        double width = size.getWidth();
        double height = size.getHeight();
        if (ratio > aspectRatio) {
            height = size.getWidth() / ratio;
            // A height within 0.001 of the next integer is rounded up so the truncation does not
            // lose a pixel.
            if (Math.abs(height - Math.ceil(height)) <= 0.001f) {
                height = Math.ceil(height);
            }
        } else {
            width = (size.getHeight() * ratio);
        }
        return new Size2((int) width, (int) height);
    }

    /**
     * 得到以输出比例和最大支持尺寸下的基础尺寸。
     *
     * @param context 上下文。
     * @param ratio   输出比例。
     * @return 基础尺寸。
     */
    public static Size2 getBaseSize(Context context, double ratio) {
        Size2 maxSize = VideoCodecUtils.getMaxSizeCapped(context);
        int minSide = Math.min(maxSize.getWidth(), maxSize.getHeight());
        int maxSide = Math.max(maxSize.getWidth(), maxSize.getHeight());

        int baseWidth;
        int baseHeight;
        // Ratios above 1 put the longer capped side along the width; others put it along the
        // height.
        if (ratio > 1.0) {
            baseWidth = maxSide;
            baseHeight = minSide;
        } else {
            baseWidth = minSide;
            baseHeight = maxSide;
        }

        return new Size2(baseWidth, baseHeight);
    }

    /**
     * 计算在输出比例下的最大输出边长。
     *
     * @param context 上下文。
     * @param maxSide 边长上限。
     * @param ratio   输出比例。
     * @return 最大输出边长。
     */
    public static int getMaxOutputSide(Context context, int maxSide, double ratio) {
        // Returns the smallest of maxSide, min(720, encode side) and the shorter side of the
        // ratio-fitted base size. For example, a capped maximum of 1920x1088 at ratio 1.0 gives a
        // fitted 1088x1088, so the result is min(maxSide, 720).
        int maxEncodeSide = getMaxEncodeSide(context);
        int targetEncodeSide = Math.min(720, maxEncodeSide);
        Size2 baseSize = getBaseSize(context, ratio);
        Size2 fitSize = fitToRatio(baseSize, ratio);
        int fitSide = Math.min(fitSize.getWidth(), fitSize.getHeight());
        return Math.min(maxSide, Math.min(targetEncodeSide, fitSide));
    }

    /**
     * 小屏设备返回显示的最大边长，否则返回720。
     *
     * @return 最大支持边长。
     */
    public static int getMaxEncodeSide(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int minDispSide = Math.min(dm.widthPixels, dm.heightPixels);
        // Only when the display's shorter side and the largest opened video size are both below
        // 640 is the display's longer side used, and only if it is also below 640.
        if (minDispSide < 640 && AppPreferences.getMaxOpenedVideoSize(context) < 640) {
            int dispSide = DisplayUtils.getDisplayMaxSide(context);
            if (dispSide < 640) {
                return dispSide;
            }
        }
        return 720;
    }

    /**
     * Clears the stored save parameters, started flag and convert result, and records the
     * result-page flag, -100 as the save result and the current version code. It then deletes the
     * project's files.
     */
    public static void resetAfterSave(Context context, VideoProject currentConfig, boolean isSuccess) {
        ServicePreferences.removeSaveParamInfo(context);
        ServicePreferences.setSaveStarted(context, false);
        ServicePreferences.removeConvertResult(context);

        AppPreferences.setResultPageSaving(context, isSuccess);
        AppPreferences.setSaveVideoResult(context, -100);
        AppPreferences.setSaveVideoAppVersion(context, AppUtils.getVersionCodeCompat(context));

        VideoProject.deleteProjectFiles(currentConfig);
    }
}
