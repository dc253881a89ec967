package ratio;

import android.content.Context;

/**
 * The short texts of the chosen export options, kept with the export and used in its file name.
 */
public class ExportOptionText {
    public static String getResolutionText(Context context, int resolution) {
        return resolution + "p";
    }

    public static String getFpsText(Context context, int fps) {
        return fps + "fps";
    }

    public static String getQualityText(Context context, int quality) {
        return "q" + quality;
    }
}
