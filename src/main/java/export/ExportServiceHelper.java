package export;

import android.content.Context;

import app.settings.VideoServicePreferences;

/**
 * Clears the state the save service kept of an earlier export before a new one.
 */
public class ExportServiceHelper {
    public static void reset(Context context) {
        VideoServicePreferences.removeLastProgress(context);
        VideoServicePreferences.setSaveFinished(context, false);
        VideoServicePreferences.setSaveFreezed(context, false);
        VideoServicePreferences.setSaveRetryTimes(context, 0);
    }
}
