/*
 * Playback settings kept in a named preference store. Each getter and setter fetches the store
 * through getPrefs and touches one key, falling back to false, 0 or -1 when that key is unset. The
 * keys are private constants decoded once at class load, except the one used by isShown and
 * setShown, which is decoded on each call. The clear methods remove entries, so the matching
 * getters return their defaults again.
 */
package app.export;

import android.content.Context;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import strings.StringDecoder;

public class PlaybackPrefs {

    private static final String cursorKey = StringDecoder.decode("", "");
    private static final String lockedKey = StringDecoder.decode("", "");
    private static final String colorKey = StringDecoder.decode("", "");
    private static final String qualityKey = StringDecoder.decode("", "");
    private static final String unusedKey = StringDecoder.decode("", "");
    private static final String flagKey = StringDecoder.decode("", "");
    private static final String indexKey = StringDecoder.decode("", "");
    private static final String visibleKey = StringDecoder.decode("", "");
    private static final String modeKey = StringDecoder.decode("", "");
    private static final String sizeKey = StringDecoder.decode("", "");
    private static final String playingKey = StringDecoder.decode("", "");
    private static final String mutedKey = StringDecoder.decode("", "");
    private static final String capacityKey = StringDecoder.decode("", "");

    /**
     * Public, so other code can work on this store directly. Unlike EditorPrefs.getPrefs, it
     * passes no mode argument.
     */
    public static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferences(
                context, StringDecoder.decode("", ""));
    }

    public static boolean isMuted(Context context) {
        return getPrefs(context).getBoolean(mutedKey, false);
    }

    public static void setMuted(Context context, boolean muted) {
        getPrefs(context).putBoolean(mutedKey, muted);
    }

    public static boolean isVisible(Context context) {
        return getPrefs(context).getBoolean(visibleKey, false);
    }

    public static void setVisible(Context context, boolean visible) {
        getPrefs(context).putBoolean(visibleKey, visible);
    }

    public static int getMode(Context context) {
        return getPrefs(context).getInt(modeKey, 0);
    }

    public static void setMode(Context context, int mode) {
        getPrefs(context).putInt(modeKey, mode);
    }

    public static int getSize(Context context) {
        return getPrefs(context).getInt(sizeKey, 0);
    }

    public static void setSize(Context context, int size) {
        getPrefs(context).putInt(sizeKey, size);
    }

    /**
     * -1 when unset, so a stored 0 can be told apart from no value.
     */
    public static int getCapacity(Context context) {
        return getPrefs(context).getInt(capacityKey, -1);
    }

    public static void setCapacity(Context context, int capacity) {
        getPrefs(context).putInt(capacityKey, capacity);
    }

    public static boolean isPlaying(Context context) {
        return getPrefs(context).getBoolean(playingKey, false);
    }

    public static void setPlaying(Context context, boolean playing) {
        getPrefs(context).putBoolean(playingKey, playing);
    }

    /**
     * Index, mode and size default to 0, so an unset value reads the same as a stored 0.
     */
    public static int getIndex(Context context) {
        return getPrefs(context).getInt(indexKey, 0);
    }

    public static void setIndex(Context context, int index) {
        getPrefs(context).putInt(indexKey, index);
    }

    public static void setFlag(Context context, boolean flag) {
        getPrefs(context).putBoolean(flagKey, flag);
    }

    /**
     * Also defaults to -1, and clearCursor returns it to that default.
     */
    public static int getCursor(Context context) {
        return getPrefs(context).getInt(cursorKey, -1);
    }

    public static void setCursor(Context context, int cursor) {
        getPrefs(context).putInt(cursorKey, cursor);
    }

    /**
     * False by default; clearLocked returns it to false by removing the entry.
     */
    public static boolean isLocked(Context context) {
        return getPrefs(context).getBoolean(lockedKey, false);
    }

    public static void setLocked(Context context, boolean locked) {
        getPrefs(context).putBoolean(lockedKey, locked);
    }

    /**
     * False until setShown writes a value; the key is decoded on each call instead of being held
     * in a field.
     */
    public static boolean isShown(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setShown(Context context, boolean shown) {
        getPrefs(context).putBoolean(StringDecoder.decode("", ""), shown);
    }

    /**
     * Removes the entry, so any later reader sees the key as unset.
     */
    public static void clearQuality(Context context) {
        getPrefs(context).remove(qualityKey);
    }

    public static void clearColor(Context context) {
        getPrefs(context).remove(colorKey);
    }

    public static void clearCursor(Context context) {
        getPrefs(context).remove(cursorKey);
    }

    public static void clearLocked(Context context) {
        getPrefs(context).remove(lockedKey);
    }
}
