/*
 * Queries ExoPlayer's MediaCodecUtil for decoder capabilities: the best supported profile/level
 * pair, the largest supported width and height, and whether a hardware decoder with a matching
 * name exists. init must run first. It warms MediaCodecUtil's decoder cache for two media types,
 * sets the static warmedUp flag and stores the hardware check in hwDecodeSupported. Until then,
 * the query methods log and then return null, return false or throw. All state is static and
 * shared by every caller.
 */
package app.util2;

import android.content.Context;
import android.media.MediaCodecInfo;

import app.util.AppLog;
import app.util.DeviceCapabilities;
import com.google.common.base.Ascii;
import com.jalralin.exception.DecoderQueryException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import geometry.IntSize;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CodecCapabilityUtils {

    private final static String logTag = StringDecoder.decode("", "");

    /**
     * Assigned only by init, so it keeps the default false until init has run.
     */
    public static boolean hwDecodeSupported;
    /**
     * Fallback size that getMaxDecoderResolution returns when the decoder, its capabilities or its
     * video capabilities are unavailable.
     */
    public final static IntSize defaultResolution = new IntSize(1920, 1920);

    /**
     * Set by init after the cache is warmed and never reset, so a second init call only logs and
     * returns.
     */
    private static boolean warmedUp;

    /**
     * Returns the first supported profile/level pair, trying the highest
     * profiles and levels first.
     **/
    private static MediaCodecInfo.CodecProfileLevel findBestProfileLevel(
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo info) {
        {
            // Make sure info is not null before calling info function
            if (info == null) return null;
            // Profiles and levels are collected into separate lists, so every advertised level is
            // tried against every advertised profile.
            MediaCodecInfo.CodecProfileLevel[] profileLevels =
                    info.getProfileLevels();
            List<Integer> profileList = new ArrayList<>();
            List<Integer> levelList = new ArrayList<>();
            for (MediaCodecInfo.CodecProfileLevel profileLevel
                    : profileLevels) {
                profileList.add(profileLevel.profile);
                levelList.add(profileLevel.level);
            }
            // Both comparators reverse the natural order, so the nested loops try the highest
            // profile first and, within it, the highest level first.
            Collections.sort(profileList, CodecCapabilityUtils::compareProfiles);
            Collections.sort(levelList, CodecCapabilityUtils::compareLevels);
            for (int profile : profileList) {
                for (int level : levelList) {
                    // supportsProfileLevel accepts an entry with the same profile and an equal or
                    // higher level. Example: entries (8, 512) and (1, 2048) give profiles [8, 1]
                    // and levels [2048, 512]. Profile 8 at 2048 fails, and at 512 passes, so the
                    // result is (8, 512).
                    if (supportsProfileLevel(info, profile, level)) {
                        MediaCodecInfo.CodecProfileLevel result
                                = new MediaCodecInfo.CodecProfileLevel();
                        result.profile = profile;
                        result.level = level;
                        return result;
                    }
                }
            }
        }
        // Also reached when the codec advertises no profile levels, because both loops are then
        // empty.
        return null;
    }

    public static MediaCodecInfo.CodecProfileLevel getDecoderProfileLevel() {
        if (!warmedUp) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return null;
        }
        com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = null;
        try {
            // A query failure is only printed and leaves decoderInfo null, so findBestProfileLevel
            // returns null.
            decoderInfo = MediaCodecUtil.getDecoderInfo(StringDecoder.decode("", ""), false,
                    false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }
        return findBestProfileLevel(decoderInfo);
    }

    public static IntSize getMaxDecoderResolution() throws DecoderQueryException {
        // Make sure previous steps are run before continuing
        if (!warmedUp) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            // Unlike getDecoderProfileLevel, this method throws instead of returning null when
            // init has not run.
            throw new DecoderQueryException(StringDecoder.decode("", ""));
        }
        {
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo = null;
            try {
              decoderInfo = MediaCodecUtil.getDecoderInfo(
                        StringDecoder.decode("", ""), false, false);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }
            // A missing decoder or missing capabilities fall back to the 1920x1920 default instead
            // of failing.
            if (decoderInfo == null || decoderInfo.capabilities == null) {
                AppLog.error(logTag, StringDecoder.decode("", "") + decoderInfo);
                return defaultResolution;
            }
            MediaCodecInfo.CodecCapabilities capabilities = decoderInfo.capabilities;
            MediaCodecInfo.VideoCapabilities videoCapabilities =
                    capabilities.getVideoCapabilities();
            if (videoCapabilities == null) {
                return defaultResolution;
            }
            // Takes the upper bound of the width range and of the height range separately, as
            // VideoCapabilities reports them.
            int maxWidth = videoCapabilities.getSupportedWidths().getUpper();
            int maxHeight = videoCapabilities.getSupportedHeights().getUpper();
            AppLog.error(logTag, StringDecoder.decode("", "")
                    + videoCapabilities.getSupportedWidths().toString()
                    + StringDecoder.decode("", "")
                    + videoCapabilities.getSupportedHeights().toString()
                    + StringDecoder.decode("", "")
                    + maxWidth
                    + StringDecoder.decode("", "")
                    + maxHeight);
            return new IntSize(maxWidth, maxHeight);
        }
    }

    public static void init(Context context) {
        if (warmedUp) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return;
        }
        // startTime is used only to log how long warming took.
        long startTime = System.currentTimeMillis();
        String[] preloadingMediTypes = new String[]{
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
        };
        // Warming fills MediaCodecUtil's decoder-info cache, so the later getDecoderInfo and
        // getDecoderInfos calls can be answered from it.
        for (String type : Arrays.asList(preloadingMediTypes)) {
            MediaCodecUtil.warmDecoderInfoCache(type, false, false);
        }
        // The flag must be set before isHardwareDecodeSupported runs, because
        // hasMatchingHardwareDecoder returns false while warmedUp is still false.
        warmedUp = true;
        hwDecodeSupported = isHardwareDecodeSupported(context);
        AppLog.error(logTag, StringDecoder.decode("", "") +
                (System.currentTimeMillis() - startTime));
    }

    private static boolean supportsProfileLevel(
            com.google.android.exoplayer2.mediacodec.MediaCodecInfo info,
            int profile,
            int level) {
        MediaCodecInfo.CodecProfileLevel[] profileLevels =
                info.getProfileLevels();
        int length = profileLevels.length;
        for (int i = 0; i < length; i++) {
            MediaCodecInfo.CodecProfileLevel profileLevel =
                    profileLevels[i];
            // An entry covers the request when its profile is equal and its level, compared as a
            // plain int, is equal or higher.
            if (profileLevel.profile == profile && profileLevel.level >= level) {
                return true;
            }
        }
        return false;
    }

    // Looks for a decoder that is not software-only and whose name matches
    private static boolean hasMatchingHardwareDecoder() {
        if (!warmedUp) {
            AppLog.error(logTag, StringDecoder.decode("", ""));
            return false;
        }
        List<com.google.android.exoplayer2.mediacodec.MediaCodecInfo> decoderInfos = null;
        try {
            // A query failure is printed and leaves decoderInfos null, which is treated like an
            // empty list and gives false.
            decoderInfos = MediaCodecUtil.getDecoderInfos(
                    StringDecoder.decode("", ""), false, false);
        } catch (MediaCodecUtil.DecoderQueryException e) {
            e.printStackTrace();
        }
        if (decoderInfos != null) {
            for (com.google.android.exoplayer2.mediacodec.MediaCodecInfo decoderInfo : decoderInfos) {
                // Each name is lowercased with Guava Ascii before the substring test, and
                // software-only decoders are skipped. The first hardware decoder whose name
                // contains the decoded text returns true.
                if (Ascii.toLowerCase(decoderInfo.name).contains(StringDecoder.decode("", ""))
                        && !decoderInfo.softwareOnly) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHardwareDecodeSupported(Context context) {
        try {
            // The low-end check runs first and, when it is true, skips the decoder lookup. Any
            // Throwable from either step is printed and gives false.
            return !DeviceCapabilities.isLowEndDeviceCached(context) && hasMatchingHardwareDecoder();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * Swapping the arguments sorts in descending order: compareProfiles(1, 8) is positive, so 8
     * sorts before 1. compareLevels works the same way.
     */
    private static int compareProfiles(Integer first, Integer second) {
        return Integer.compare(second, first);
    }

    private static int compareLevels(Integer first, Integer second) {
        return Integer.compare(second, first);
    }


}
