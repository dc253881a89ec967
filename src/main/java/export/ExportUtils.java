package export;

import android.content.Context;

import com.jalralin.instashot.videoengine.VideoProject;

import app.export3.VideoCodecUtils;
import app.geometry.Size2;
import app.util.AppLog;

/**
 * Size and log of an export.
 */
public class ExportUtils {
    private static final String TAG = "ExportUtils";

    /**
     * The requested size scaled down, aspect kept, to what the device's encoder takes, both sides even.
     * The render mode does not change the bounds.
     */
    public static Size2 getOutputSize(Context context, int width, int height, int renderMode) {
        Size2 max = VideoCodecUtils.getOutputSize(context);
        int maxLong = Math.max(max.getWidth(), max.getHeight());
        int maxShort = Math.min(max.getWidth(), max.getHeight());
        float scale = Math.min(1.0f, Math.min((float) maxLong / Math.max(width, height),
                (float) maxShort / Math.min(width, height)));
        int outWidth = Math.round(width * scale) / 2 * 2;
        int outHeight = Math.round(height * scale) / 2 * 2;
        return new Size2(outWidth, outHeight);
    }

    public static void saveExportLog(Context context, VideoProject project, boolean start) {
        if (project == null) {
            return;
        }
        AppLog.info(TAG, (start ? "start " : "end ") + project.outputWidth + "x" + project.outputHeight
                + " fps " + project.fps + " bitrate " + project.bitrate + " duration " + project.totalDuration);
    }
}
