/*
 * Computes normalized render sizes with even sides from a static maximum side shared by all
 * callers. The long side maps to a target derived from maxSize and the short side follows the
 * aspect ratio. Crop sizes go through the same mapping after scaling by the crop fractions.
 */
package app.compositor;

import app.crop2.CropInfo;
import app.gl.ImageUtils;

import com.jalralin.instashot.videoengine.VideoClip;

import app.geometry.Size2;

public class OutputSizeHelper {
    private static int maxSize = 1080;
    private static boolean debugEnabled;

    /**
     * Above maxSize, factor doubles until maxSize times factor reaches the size, and half of that
     * product is returned. With maxSize 1080, size 1920 gives 1080, 2160 gives 1080 and 3840 gives
     * 2160.
     */
    private static int computeTargetSize(int currentSize) {
        // 如果原始的尺寸不大于目标尺寸，直接返回目标尺寸
        if (currentSize <= maxSize) {
            return maxSize;
        }

        // 初始缩放系数为 1
        int factor = 1;

        while (maxSize * factor < currentSize) {
            factor *= 2; // 每次将缩放系数乘以 2
        }

        // 返回最终的目标大小
        return factor * maxSize / 2; // 返回上一个缩放系数的结果
    }

    public static Size2 computeOutputSize(int currentWidth, int currentHeight) {
        float aspectRatio = (float) currentWidth / currentHeight;
        int targetSize = computeTargetSize(Math.max(currentWidth, currentHeight));

        Size2 size;

        if (currentWidth > currentHeight) {
            size = new Size2(targetSize, (int )(targetSize / aspectRatio));
        } else {
            size = new Size2((int )(targetSize * aspectRatio), targetSize);
        }

        int w = roundUpToEven(size.getWidth());
        int h = roundUpToEven(size.getHeight());

        return new Size2(w, h);
    }

    public static Size2 computeCropSize(int width, int height, CropInfo cropInfo) {
        return computeOutputSize(
                Math.round(width * (cropInfo.maxX - cropInfo.minX)),
                Math.round(height * (cropInfo.maxY - cropInfo.minY))
        );
    }

    /**
     * Negative odd values stay unchanged, since their remainder is -1.
     */
    public static int roundUpToEven(int num) {
        return num % 2 == 1 ? num + 1 : num;

    }

    public static void setDebugEnabled(boolean debugEnabled) {
        OutputSizeHelper.debugEnabled = debugEnabled;
    }

    private static void setMaxSize(int size) {
        // Clamped to 540..4096, and only updateMaxSize reaches it, when debugging is enabled.
        int max = Math.max(540, Math.min(4096, size));
        maxSize = max;
    }

    public static void updateMaxSize(VideoClip clip, int width, int height) {
        if (!debugEnabled) {
            return;
        }

        Size2 size2 = ImageUtils.transformedSize(new Size2(width, height), clip.getModelMatrix());
        setMaxSize(Math.max(size2.getWidth(), size2.getHeight()));
    }
}
