/*
 * Chooses output sizes aligned to device-dependent block multiples. findBestSize rounds the
 * requested width and height up and down to those blocks and combines them into four candidates.
 * It drops candidates beyond the capped device size or past the ratio limits isBadRatio enforces,
 * and returns the one whose ratio is nearest the target. computeMaxResolution bounds a requested
 * width by 720, the encode limit and the screen fitted to the ratio. resetProjectState clears
 * saved editor state and project files.
 */
package app.project2;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoProject;

import geometry.IntSize;

import app.util.AppLog;
import app.util.bits.BitFlags;

import strings.StringDecoder;

import app.export.AppPrefs;
import app.export.EditorPrefs;

import app.util2.AppUtils;
import app.util2.VideoResolutions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ResolutionHelper {

    private static final String TAG =
            StringDecoder.decode("", "");

    /**
     * With 16×16 blocks, 1000×562 at ratio 1.7778 gives 1008×576 (1.75), 992×560 (1.7714),
     * 1008×560 (1.8) and 992×576 (1.7222). If all four fit, 992×560 wins with the smallest
     * difference. On a tie the earlier candidate is kept.
     */
    public static IntSize findBestSize(Context context, int width, int height, double ratio) {
        int[] blocks = getBlockSizes(context);
        int blockW = blocks[0];
        int blockH = blocks[1];

        IntSize ceilSize = new IntSize(alignUp(blockW, width), alignUp(blockH, height));
        IntSize floorSize = new IntSize(alignDown(blockW, width), alignDown(blockH, height));
        IntSize upUpSize = new IntSize(alignUp(blockW, (double) width), alignDown(blockH, (double) height));
        IntSize upDownSize = new IntSize(alignDown(blockW, (double) width), alignUp(blockH, (double) height));

        List<IntSize> candidates = new ArrayList<>(Arrays.asList(ceilSize, floorSize, upUpSize, upDownSize));

        Iterator<IntSize> it = candidates.iterator();
        while (it.hasNext()) {
            if (isUnsupportedSize(context, it.next(), ratio)) {
                it.remove();
            }
        }

        // Used only when every candidate was removed; this fallback is not checked against the
        // device cap.
        IntSize best = new IntSize(AppUtils.roundUpTo16(width), AppUtils.roundUpTo16(height));
        double bestDiff = Integer.MAX_VALUE;
        for (IntSize s : candidates) {
            double diff = Math.abs((float) s.getWidth() / s.getHeight() - ratio);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = s;
            }
        }

        AppLog.error(TAG,
                StringDecoder.decode("", "") + width + StringDecoder.decode("", "")
                        + height + StringDecoder.decode("", "") + best + StringDecoder.decode("", "")
                        + ((float) best.getWidth() / best.getHeight()) + StringDecoder.decode("", "") + ratio);
        return best;
    }

    public static int computeMaxResolution(Context context, int width, double ratio) {
        int maxSize = Math.min(Math.min(720, getMaxEncodeSize(context)), width);
        IntSize screenSize = fitToRatio(getOrientedScreenSize(context, ratio), ratio);
        return Math.min(maxSize, Math.min(screenSize.getWidth(), screenSize.getHeight()));
    }

    /**
     * The width block becomes 8 when isBit256Set holds for the saved max size. The height block
     * becomes 2 when isBit2Set holds for the buffer size, else 8 when isBit8Set does, so the first
     * test takes precedence.
     */
    private static int[] getBlockSizes(Context context) {
        int[] blocks = new int[]{16, 16};
        int maxSize = EditorPrefs.getMaxSize(context);
        int bufferSize = EditorPrefs.getBufferSize(context);
        if (BitFlags.isBit256Set(maxSize)) {
            blocks[0] = 8;
        }
        if (BitFlags.isBit2Set(bufferSize)) {
            blocks[1] = 2;
        } else if (BitFlags.isBit8Set(bufferSize)) {
            blocks[1] = 8;
        }
        return blocks;
    }

    // Rounds size up to the next multiple of block.
    public static int alignUp(int block, double size) {
        // Example: block 16 and size 1000.2 give 1001, then (1001 + 15) / 16 * 16 = 1008.
        return ((int) Math.ceil(size) + block - 1) / block * block;
    }

    /**
     * Only target ratios within 0.001 of 0.8 or 1.91 are checked. The first rejects sizes narrower
     * than the target, the second rejects wider ones, and any other ratio passes.
     */
    private static boolean isBadRatio(IntSize size, double ratio) {
        float actual = (float) size.getWidth() / size.getHeight();
        return (Math.abs(0.8f - ratio) <= 0.001f && actual < ratio)
                || (Math.abs(1.91f - ratio) <= 0.001f && actual > ratio);
    }

    private static boolean isUnsupportedSize(Context context, IntSize size, double ratio) {
        IntSize maxSize = DeviceSizeHelper.getCappedSize(context);
        return isBadRatio(size, ratio)
                || size.getWidth() > maxSize.getWidth()
                || size.getHeight() > maxSize.getHeight();
    }

    /**
     * Shrinks one side so that width / height matches the ratio: the height when the target is
     * wider than the size, the width otherwise. A height within 0.001 below an integer is rounded
     * up so the int cast keeps the pixel, e.g. 1079.9996 becomes 1080. The width is simply
     * truncated.
     */
    public static IntSize fitToRatio(IntSize size, double ratio) {
        double actual = (double) size.getWidth() / size.getHeight();
        double w = size.getWidth();
        double h = size.getHeight();
        if (ratio > actual) {
            h = w / ratio;
            if (Math.abs(h - Math.ceil(h)) <= 0.001f) {
                h = Math.ceil(h);
            }
        } else {
            w = h * ratio;
        }
        return new IntSize((int) w, (int) h);
    }

    // Rounds size down to a multiple of block.
    public static int alignDown(int block, double size) {
        // Example: block 16 and size 1000.7 truncate to 1000, then 1000 / 16 * 16 = 992.
        return ((int) size) / block * block;
    }

    /**
     * Puts the longer side first for ratios above 1. A ratio of exactly 1 gives the shorter side
     * first.
     */
    public static IntSize getOrientedScreenSize(Context context, double ratio) {
        IntSize size = DeviceSizeHelper.getCappedSize(context);
        int min = Math.min(size.getWidth(), size.getHeight());
        int max = Math.max(size.getWidth(), size.getHeight());
        if (ratio > 1.0) {
            return new IntSize(max, min);
        }
        return new IntSize(min, max);
    }

    /**
     * Returns the saved video resolution only when the screen's shorter side, AppPrefs.getMaxCount
     * and that resolution are all below 640. Every other case yields 720.
     */
    public static int getMaxEncodeSize(Context context) {
        int screenMin = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        if (screenMin < 640 && AppPrefs.getMaxCount(context) < 640) {
            int size = VideoResolutions.getVideoResolution(context);
            if (size < 640) {
                return size;
            }
        }
        return 720;
    }

    /**
     * Clears the editor preferences and saved state, then records the current version code through
     * setLastIndex, and deletes the project's files last.
     */
    public static void resetProjectState(Context context, VideoProject project,
                                         boolean enabled) {
        EditorPrefs.clearProject(context);
        EditorPrefs.setPaused(context, false);
        EditorPrefs.clearSavedState(context);
        AppPrefs.setDebugEnabled(context, enabled);
        AppPrefs.setSampleRate(context, -100);
        AppPrefs.setLastIndex(context, AppUtils.getVersionCode(context));
        VideoProject.deleteProjectFiles(project);
    }
}
