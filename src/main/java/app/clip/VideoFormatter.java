/*
 * Turns export settings into display strings: a preset name from AppConfig.EXPORT_SUFFIXES with
 * dots removed, a frame rate ending in fps, and a height ending in p, or 4k for 2160.
 */
package app.clip;

import android.content.Context;

import app.settings.AppConfig;

public class VideoFormatter {

    public static String getPresetName(Context context, int index) {
        String[] suffixes = AppConfig.EXPORT_SUFFIXES;
        int length = suffixes.length;
        // Negative or too-large indexes return an empty string instead of throwing.
        if (index >= 0 && index < length) return suffixes[index].replace(".","");
        else return "";
    }

    public static String getFpsLabel(Context context, int fps) {
        return fps + "fps";
    }

    public static String getHeightLabel(Context context, int height) {
        if (height == 2160) return "4k";
        else return height + "p";
    }

}
