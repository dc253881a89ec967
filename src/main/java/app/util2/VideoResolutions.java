/*
 * Returns a cached video resolution, taken as the shorter side of the frame from the camcorder
 * profile fetched with quality 1. The value is computed and saved to preferences on first use.
 */
package app.util2;

import android.content.Context;
import android.media.CamcorderProfile;

import app.export.AppPrefs;

import strings.StringDecoder;

public class VideoResolutions {
    public static final String KEY_RESOLUTION = StringDecoder.decode("", "");

    public static int getVideoResolution(Context context) {
        try {
            int resolution = AppPrefs.getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
            // -1 means no value has been stored yet.
            if (resolution == -1) {
                CamcorderProfile profile = CamcorderProfile.get(1);
                // Takes the shorter side, so a 1920 × 1080 profile stores 1080.
                resolution = Math.min(profile.videoFrameWidth, profile.videoFrameHeight);
                AppPrefs.getPrefs(context).edit().putInt(StringDecoder.decode("", ""), resolution).apply();
            }
            return resolution;
        } catch (Throwable e) {
            e.printStackTrace();
            return 640;
        }
    }
}
