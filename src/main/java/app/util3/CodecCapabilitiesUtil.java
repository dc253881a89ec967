/*
 * Queries the device's video decoders through ExoPlayer's MediaCodecUtil to find the top AVC
 * profile and level, the largest AVC frame size, and whether a hardware VP9 decoder exists. init
 * must run first: it warms the decoder cache for WebM and AVC, sets the initialized flag, then
 * computes vp9Supported once. Until that flag is set, getAvcProfileLevel returns null,
 * getMaxVideoSize throws DecoderQueryException and the VP9 check reports false. All state is
 * static and shared across the process.
 */
package app.util3;

import android.content.Context;
import android.media.MediaCodecInfo;

import androidx.annotation.Nullable;

import app.geometry.Size2;
import app.util.DeviceInfo;
import app.util.Logger;

import com.jalralin.exception.DecoderQueryException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CodecCapabilitiesUtil {
    /**
     * Set only by init and never reset, so any later init call returns early.
     */
    private static boolean initialized;
    /**
     * Written once in init and false until then.
     */
    public static boolean vp9Supported;

    /**
     * Fallback used when the decoder or its video capabilities cannot be read.
     */
    public static final Size2 DEFAULT_SIZE = new Size2(1920, 1920);

    @Nullable
    private static MediaCodecInfo.CodecProfileLevel selectProfileLevel(@Nullable com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo) {
        if (decoderInfo == null) {
            return null;
        }
        // Profiles and levels are collected into separate lists, so a level taken from one profile
        // may be tried against another. supportsProfileLevel then checks whether that pairing
        // actually exists.
        List<Integer> profiles = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : decoderInfo.getProfileLevels()) {
            profiles.add(codecProfileLevel.profile);
            levels.add(codecProfileLevel.level);
        }
        // Both comparators swap their arguments, which sorts each list highest first. The loops
        // therefore pick the highest profile, paired with the first level some entry of that
        // profile meets, which is that profile's own highest level. Example: entries (8, 2048) and
        // (1, 16384) give profiles [8, 1] and levels [16384, 2048]. Level 16384 fails for profile
        // 8, 2048 passes, so the result is (8, 2048).
        Collections.sort(profiles, (p1, p2) -> compareProfiles(p1, p2));
        Collections.sort(levels, (p1, p2) -> compareLevels(p1, p2));
        for (int profile : profiles) {
            for (int level : levels) {
                if (supportsProfileLevel(decoderInfo, profile, level)) {
                    MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
                    profileLevel.profile = profile;
                    profileLevel.level = level;
                    return profileLevel;
                }
            }
        }
        // Reached only when the decoder lists no profile levels.
        return null;
    }

    @Nullable
    public static MediaCodecInfo.CodecProfileLevel getAvcProfileLevel() {
        if (!initialized) {
            Logger.error("CodecCapabilitiesUtil", "CodecCapabilitiesUtil is already initialized");
            return null;
        }
        com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = null;
        try {
            // A query failure is printed and leaves decoderInfo null, which selectProfileLevel
            // turns into a null result.
            decoderInfo = MediaCodecUtil.getDecoderInfo("video/avc", false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }
        return selectProfileLevel(decoderInfo);
    }

    public static Size2 getMaxVideoSize() throws DecoderQueryException {
        if (!initialized) {
            Logger.error("CodecCapabilitiesUtil", "CodecCapabilitiesUtil is not initialized");
            throw new DecoderQueryException("CodecCapabilitiesUtil not initialized");
        }
        com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = null;
        try {
            decoderInfo = MediaCodecUtil.getDecoderInfo("video/avc", false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }
        if (decoderInfo != null && decoderInfo.capabilities != null) {
            MediaCodecInfo.VideoCapabilities videoCapabilities = decoderInfo.capabilities.getVideoCapabilities();
            if (videoCapabilities == null) {
                return DEFAULT_SIZE;
            }
            // Each upper bound comes from its own range, not from a combined width-and-height
            // check.
            int width = videoCapabilities.getSupportedWidths().getUpper();
            int height = videoCapabilities.getSupportedHeights().getUpper();
            Logger.error("CodecCapabilitiesUtil", "width range:" + videoCapabilities.getSupportedWidths().toString()
                    + ", height range:" + videoCapabilities.getSupportedHeights().toString()
                    + ", max size:" + width + ", x" + height);
            return new Size2(width, height);
        }
        // Reached when the query failed or the decoder has no capabilities, and both cases fall
        // back to DEFAULT_SIZE.
        Logger.error("CodecCapabilitiesUtil", "error: " + decoderInfo);
        return DEFAULT_SIZE;

    }

    public static void init(Context context) {
        if (initialized) {
            Logger.error("CodecCapabilitiesUtil", "CodecCapabilitiesUtil is already initialized");
            return;
        }
        long startTimeMs = System.currentTimeMillis();
        List<String> mimeTypes = Arrays.asList("video/webm", "video/avc");
        for (String mimeType : mimeTypes) {
            MediaCodecUtil.warmDecoderInfoCache(mimeType, false, false);
        }
        // The flag is set before checkVp9Support because hasHardwareVp9Decoder returns false while
        // it is unset. Swapping these two lines would leave vp9Supported false.
        initialized = true;
        vp9Supported = checkVp9Support(context);
        Logger.error("CodecCapabilitiesUtil", "initialize, elapsedMs: " + (System.currentTimeMillis() - startTimeMs));
    }

    private static int compareProfiles(Integer profile1, Integer profile2) {
        return Integer.compare(profile2, profile1);
    }

    private static int compareLevels(Integer level1, Integer level2) {
        return Integer.compare(level2, level1);
    }

    private static boolean supportsProfileLevel(com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo, int profile, int level) {
        for (MediaCodecInfo.CodecProfileLevel codecProfileLevel : decoderInfo.getProfileLevels()) {
            // An entry at or above the requested level counts, so an entry (8, 2048) satisfies a
            // request for (8, 1024).
            if (codecProfileLevel.profile == profile && codecProfileLevel.level >= level) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasHardwareVp9Decoder() {
        if (!initialized) {
            Logger.error("CodecCapabilitiesUtil", "CodecCapabilitiesUtil is already initialized");
            return false;
        }
        List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> decoderInfos = null;
        try {
            decoderInfos = MediaCodecUtil.getDecoderInfos("video/x-vnd.on2.vp9", false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }
        if (decoderInfos == null) {
            return false;
        }
        for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo : decoderInfos) {
            // A decoder counts only if its lowercased name contains "vp9" and ExoPlayer does not
            // mark it software-only. A failed query or an empty list gives false.
            String codecName = com.google.common.base.Ascii.toLowerCase(decoderInfo.name);
            if (codecName.contains("vp9") && !decoderInfo.softwareOnly) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkVp9Support(Context context) {
        try {
            // The && short-circuits, so special devices skip the decoder query entirely. Any
            // Throwable from either call is printed and treated as no support.
            return !app.util.DeviceCompat2.isSpecialDevice(context) && hasHardwareVp9Decoder();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }


}
