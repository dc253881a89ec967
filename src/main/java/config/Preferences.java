package config;

import android.content.Context;

import app.model.SixIntParams;
import app.settings.AppPreferences;
import event.ExportSettings;

/**
 * Editor settings read from the preferences: software encoding, the encoder profile, the
 * background colour of new clips and the settings of the last export.
 */
public class Preferences {
    private static final String KEY_FORCE_SOFTWARE = "ForceSoftwareEncode";
    private static final String KEY_ENCODE_PROFILE = "EncodeProfile";

    public static boolean isForceSoftwareEncode(Context context) {
        return AppPreferences.getPreferences(context).getBoolean(KEY_FORCE_SOFTWARE, false);
    }

    public static int getEncodeProfile(Context context) {
        return AppPreferences.getPreferences(context).getInt(KEY_ENCODE_PROFILE, 0);
    }

    public static int getBackgroundColor(Context context) {
        int[] colors = AppPreferences.getVideoBackgroundColor(context);
        return colors != null && colors.length > 0 ? colors[0] : 0xFF000000;
    }

    /**
     * The six values of the last chosen export quality, in the order export() takes them.
     */
    public static ExportSettings getLastExportSettings(Context context) {
        SixIntParams params = AppPreferences.getChooseVideoQualityEvent(context);
        if (params == null) {
            return null;
        }
        ExportSettings settings = new ExportSettings();
        settings.resolution = params.paramOne;
        settings.width = params.paramTwo;
        settings.height = params.paramThree;
        settings.fps = params.paramFour;
        settings.quality = params.paramFive;
        settings.bitrate = params.paramSix;
        return settings;
    }
}
