/*
 * Computes output video sizes. fitSize scales the longer side to the target size, or to the
 * largest doubling of it below the input. It keeps the aspect ratio and rounds both sides up to
 * even. The target size is shared static state: it starts at 1080 and changes only through
 * updateTargetSize while the dynamic switch is on, clamped to 540..4096.
 */
package render;

import com.jalralin.instashot.videoengine.VideoClip2;
import app.image.ImageUtils;
import geometry.IntSize;
import jp.co.cyberagent.android.gpuimage.entity.CropRect;
import strings.StringDecoder;

public class SizeUtils {

    private final static String lookupKey = StringDecoder.decode("","");

    /*动态计算的总开关,关闭时不再更新targetSize*/
    private static boolean dynamicSizeEnabled = false;
    private static int targetSize = 1080;

    /**
     * 根据targetSize和输入的大小计算目标大小:
     * 输入不超过targetSize时返回targetSize,
     * 否则返回小于输入大小的最大的 targetSize * 2^n
     */
    private static int computeTargetSize(int rawSize) {
        // Example with target 1080: rawSize 3000 doubles the multiplier through 1080, 2160 and
        // 4320 and returns 2160; rawSize 2160 returns 1080; rawSize 800 returns 1080.
        if (rawSize <= targetSize) {
            return targetSize;
        }
        int magnification = 1;
        while (targetSize * magnification < rawSize) {
            //逐级放大倍数
            magnification *= 2;
        }
        //退回上一级倍数
        return targetSize * magnification / 2;
    }
    /**
     * 放大后的尺寸
     */
    public static IntSize fitSize(int w, int h) {
        // 1920x1080 has ratio 1.778 and target 1080. Since w > h, it gives 1080 x (int)(607.5) =
        // 607, which makeEven turns into 1080x608.
        float ratio = w / (float) h;
        int rawSize = Math.max(w, h);
        int size = computeTargetSize(rawSize);
        IntSize s;
        if (w > h) {
            s = new IntSize(size, (int) (size / ratio));
        } else {
            s = new IntSize((int) (size * ratio), size);
        }
        return new IntSize(makeEven(s.getWidth()), makeEven(s.getHeight()));
    }

    /**
     * 根据裁剪框和已知视频大小 裁剪后视频的大小
     */
    public static IntSize computeCropSize(int w, int h, CropRect cropRect) {
        int nw = Math.round(w * (cropRect.right - cropRect.left));
        int nh = Math.round(h * (cropRect.bottom - cropRect.top));
        return fitSize(nw, nh);
    }

    /**
     * 把宽或者高调整为偶数
     */
    public static int makeEven(int value) {
        // Odd values are raised by one: 607 becomes 608, and even values are unchanged.
        return value % 2 == 1 ? value + 1 : value;
    }

    /**
     * 全局的 动态大小的总开关
     */
    public static void setDynamicSizeEnabled(boolean value) {
        dynamicSizeEnabled = value;
    }
    /**
     * 修改targetSize
     */
    private static void setTargetSize(int size) {
        // 5000 becomes 4096 and 300 becomes 540.
        targetSize = Math.max(540, Math.min(4096, size));
    }
    /**
     * 更新TargetSize
     */
    public static void updateTargetSize(VideoClip2 c, int w, int h) {
        if (!dynamicSizeEnabled) return;
        // The given size is fitted to the clip's display aspect ratio, and its longer side becomes
        // the new target.
        IntSize targetSize = ImageUtils.scaleIntSizeToRatio(new IntSize(w, h), c.getDisplayAspectRatio());
        setTargetSize(Math.max(targetSize.getWidth(), targetSize.getHeight()));
    }
}
