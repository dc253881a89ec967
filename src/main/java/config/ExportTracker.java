package config;

import android.content.Context;

import app.settings.AppPreferences;

/**
 * Keeps in the preferences whether an export runs, when it started and the last export error,
 * so a later start can tell an export that did not finish.
 */
public class ExportTracker {
    private static final String KEY_EXPORTING = "ExportTrackerExporting";
    private static final String KEY_START_TIME = "ExportTrackerStartTime";
    private static final String KEY_LAST_ERROR = "ExportTrackerLastError";

    public static void setExporting(Context context, boolean exporting) {
        AppPreferences.getPreferences(context).putBoolean(KEY_EXPORTING, exporting);
    }

    public static boolean isExporting(Context context) {
        return AppPreferences.getPreferences(context).getBoolean(KEY_EXPORTING, false);
    }

    public static void markExportStart(Context context) {
        setExporting(context, true);
        AppPreferences.getPreferences(context).putLong(KEY_START_TIME, System.currentTimeMillis());
        AppPreferences.getPreferences(context).remove(KEY_LAST_ERROR);
    }

    public static void markExportError(Context context, String message) {
        setExporting(context, false);
        AppPreferences.getPreferences(context).putString(KEY_LAST_ERROR, message);
    }
}
