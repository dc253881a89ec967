package helper;

import android.content.Context;

import java.io.File;

import app.settings.AppPreferences;
import app.util3.AppUtils;

/**
 * Paths of an exported video: in the save folder, or in the app's cache for the alternate export.
 */
public class ExportPathHelper {
    private static final String EXTENSION = ".mp4";

    public static String buildOutputPath(Context context, String suffix) {
        return AppUtils.buildTimestampName(AppPreferences.getSavePathOrDefault(context) + File.separator, suffix + EXTENSION);
    }

    public static String buildAlternatePath(Context context, String suffix) {
        return AppUtils.buildTimestampName(context.getCacheDir().getAbsolutePath() + File.separator, suffix + EXTENSION);
    }
}
