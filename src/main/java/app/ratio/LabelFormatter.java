/*
 * Builds short display strings by removing decoded text from stored labels or appending it to
 * integers and minute counts.
 */
package app.ratio;

import android.content.Context;

import app.export.MediaConstants;

import strings.StringDecoder;

public class LabelFormatter {
    public static String getStringAt(Context context, int index) {
        String[] labels = MediaConstants.LABELS;
        int length = labels.length;
        // Returns an empty string for an index outside LABELS, such as -1 or LABELS.length,
        // instead of throwing.
        if (index >= 0 && index < length) {
            return labels[index].replace(StringDecoder.decode("", ""), "");
        }
        return "";
    }

    public static String toIntLabel(final Context context, final int number) {
        return number + StringDecoder.decode("", "");
    }

    public static String formatMinutes(final Context context, final int minutes) {
        if (minutes == 1440) {
            return StringDecoder.decode("", "");
        }
        return minutes + StringDecoder.decode("", "");
    }
}
