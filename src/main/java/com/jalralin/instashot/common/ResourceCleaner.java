/*
 * Resets preference flags through AppPrefs.disableFlag. clearAllCaches disables a fixed series of
 * keys, then every key in the MediaConstants primary, item-name, extra, additional and secondary
 * lists. Item names are passed through getTrimmedItemNames first. Every method is static and hands
 * each key straight to disableFlag.
 */
package com.jalralin.instashot.common;

import android.content.Context;

import app.export.AppPrefs;
import app.export.MediaConstants;
import strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class ResourceCleaner {
    private static void clearPrimaryKeys(Context context) {
        for (String key : MediaConstants.primaryKeys) {
            AppPrefs.disableFlag(context, key);
        }
    }

    /**
     * Uses the trimmed names, not the raw MediaConstants.itemNames entries.
     */
    private static void clearTrimmedItemNames(Context context) {
        for (String name : getTrimmedItemNames()) {
            AppPrefs.disableFlag(context, name);
        }
    }

    private static void clearSecondaryKeys(Context context) {
        for (String key : MediaConstants.secondaryKeys) {
            AppPrefs.disableFlag(context, key);
        }
    }

    private static void clearExtraKeys(Context context) {
        for (String key : MediaConstants.extraKeys) {
            AppPrefs.disableFlag(context, key);
        }
    }

    private static void clearAdditionalKeys(Context context) {
        for (String key : MediaConstants.additionalKeys) {
            AppPrefs.disableFlag(context, key);
        }
    }

    // Cuts each name at the last occurrence of the separator, if present after the first character.
    public static List<String> getTrimmedItemNames() {
        // Sized to the source list; the result has exactly one entry per name, in the same order.
        List<String> result = new ArrayList<>(MediaConstants.itemNames.size());

        for (int i = 0; i < MediaConstants.itemNames.size(); ++i) {
            String name = MediaConstants.itemNames.get(i);
            int index = name.lastIndexOf(StringDecoder.decode("", ""));
            String trimmed = name;
            // The check is > 0, not >= 0: if the separator is absent or appears only at index 0,
            // the whole name is kept, so no entry becomes empty.
            if (index > 0) {
                trimmed = name.substring(0, index);
            }

            result.add(trimmed);
        }

        return result;
    }

    public static void clearAllCaches(Context context) {
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        AppPrefs.disableFlag(context, StringDecoder.decode("", ""));
        // The list-based clears run after the fixed keys, in this order.
        clearPrimaryKeys(context);
        clearTrimmedItemNames(context);
        clearExtraKeys(context);
        clearAdditionalKeys(context);
        clearSecondaryKeys(context);
    }
}
