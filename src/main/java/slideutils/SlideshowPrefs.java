/*
 * Stores the count of opened projects as an int preference under one key, reading 0 until first
 * written.
 */
package slideutils;

import app.ui3.PrefsHelper;

/**
 * Counts the projects opened in the editor.
 */
public class SlideshowPrefs {
    private static final String KEY_EDIT_COUNT = "SlideshowEditCount";

    public static int getEditCount() {
        return PrefsHelper.getIntPref(KEY_EDIT_COUNT, 0);
    }

    public static void setEditCount(int count) {
        PrefsHelper.putIntPref(KEY_EDIT_COUNT, count);
    }
}
