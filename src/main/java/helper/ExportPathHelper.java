package helper;

import android.content.Context;

import java.io.File;

import app.util3.AppUtils;
import app.util3.StoragePaths;

/**
 * Paths of an exported video: in the movies folder (where the home lists saved videos and the save's space checks and
 * notification look), or in the app's cache for the alternate export.
 */
public class ExportPathHelper {
    private static final String EXTENSION = ".mp4";

    public static String getOutputDir(Context context) {
        return StoragePaths.getMoviesDirectory(context);
    }

    public static String buildOutputPath(Context context, String suffix) {
        return AppUtils.buildTimestampName(getOutputDir(context) + File.separator, suffix + EXTENSION);
    }

    public static String buildAlternatePath(Context context, String suffix) {
        return AppUtils.buildTimestampName(context.getCacheDir().getAbsolutePath() + File.separator, suffix + EXTENSION);
    }
}
