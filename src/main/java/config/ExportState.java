package config;

import android.content.Context;

import app.settings.AppPreferences;

/**
 * Export settings of the device kept in the preferences: the encoder level found for it,
 * whether a failed export is reported, and the flag of a running export.
 */
public class ExportState {
    private static final String KEY_ENCODER_LEVEL = "ExportEncoderLevel";
    private static final String KEY_FEEDBACK = "ExportFeedbackEnabled";

    public static void setEncoderLevel(Context context, int level) {
        AppPreferences.getPreferences(context).putInt(KEY_ENCODER_LEVEL, level);
    }

    public static int getEncoderLevel(Context context) {
        return AppPreferences.getPreferences(context).getInt(KEY_ENCODER_LEVEL, 0);
    }

    public static boolean isFeedbackEnabled(Context context) {
        return AppPreferences.getPreferences(context).getBoolean(KEY_FEEDBACK, true);
    }

    public static void clearExportFlag(Context context) {
        ExportTracker.setExporting(context, false);
    }
}
