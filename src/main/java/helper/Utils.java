package helper;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import com.jalralin.instashot.common.TimelineManager;
import com.jalralin.instashot.videoengine.VideoClip2;

/**
 * Device and clip checks of the editor's export and import.
 */
public class Utils {
    private static final String MIME_AVC = "video/avc";

    /**
     * The highest AVC level the device's encoders report, 0 when none is found.
     */
    public static int getDeviceEncoderLevel(Context context) {
        int level = 0;
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!MIME_AVC.equalsIgnoreCase(type)) {
                    continue;
                }
                for (MediaCodecInfo.CodecProfileLevel profileLevel : info.getCapabilitiesForType(type).profileLevels) {
                    level = Math.max(level, profileLevel.level);
                }
            }
        }
        return level;
    }

    /**
     * Whether the project holds just this one clip and it is a picture.
     */
    public static boolean isSinglePicture(Context context, VideoClip2 clip) {
        return clip != null && clip.isImageMedia() && TimelineManager.getInstance(context).getClipCount() == 1;
    }

    /**
     * Whether a decoder of the device takes the audio codec (a mime type such as audio/mp4a-latm).
     */
    public static boolean isSupportedAudioCodec(String codec) {
        if (TextUtils.isEmpty(codec)) {
            return false;
        }
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        for (MediaCodecInfo info : list.getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(codec)) {
                    return true;
                }
            }
        }
        return false;
    }
}
