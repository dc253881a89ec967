/*
 * Keeps editor and save state in one preference store. Each method fetches that store again
 * through getPrefs and reads or writes a single key, so the class caches nothing and a setter's
 * value is seen by the matching getter on its next call. Most key names are public constants
 * decoded once when the class loads, while a few methods decode their key inline on each call.
 * Unset values fall back to per-key defaults, such as -100 for the integer states and -1 for the
 * save time, and SaveVideoHelper.checkSaveState compares against the -100 default. A VideoProject
 * is stored as a JSON string and rebuilt on read.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.instashot.videoengine.VideoProject;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import app.util.AppLog;
import strings.StringDecoder;

public class EditorPrefs {

    /**
     * Tag passed to AppLog when the write in setLastError throws.
     */
    private static final String logTag = StringDecoder.decode("", "");
    /**
     * These names are public so other classes can address the same entries of this store; each is
     * decoded once, during class initialisation.
     */
    public static final String bufferKey = StringDecoder.decode("", "");
    public static final String savedStateKey = StringDecoder.decode("", "");
    public static final String lastSaveTimeKey = StringDecoder.decode("", "");
    public static final String lastPathKey = StringDecoder.decode("", "");
    public static final String defaultStateKey = StringDecoder.decode("", "");
    public static final String versionKey = StringDecoder.decode("", "");
    public static final String nameKey = StringDecoder.decode("", "");
    public static final String levelKey = StringDecoder.decode("", "");
    public static final String visibleKey = StringDecoder.decode("", "");
    public static final String sizeKey = StringDecoder.decode("", "");
    public static final String debugKey = StringDecoder.decode("", "");
    public static final String retryKey = StringDecoder.decode("", "");
    public static final String projectKey = StringDecoder.decode("", "");
    public static final String pendingSaveKey = StringDecoder.decode("", "");
    public static final String firstLaunchKey = StringDecoder.decode("", "");
    public static final String countKey = StringDecoder.decode("", "");
    public static final String pausedKey = StringDecoder.decode("", "");
    public static final String enabledKey = StringDecoder.decode("", "");
    public static final String lastErrorKey = StringDecoder.decode("", "");

    /**
     * Reads a flag under an inline-decoded key and gives false until setDebug has stored a value.
     */
    public static boolean isDebug(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setDebug(Context context, boolean flag) {
        getPrefs(context).putBoolean(StringDecoder.decode("", ""), flag);
    }

    /**
     * Returns -100 both when the store is missing and when no value is stored, so a caller cannot
     * tell those two cases apart.
     */
    public static int getDefaultState(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return -100;
        }

        return prefs.getInt(defaultStateKey, -100);
    }

    /**
     * After removal, getDefaultState falls back to -100 again.
     */
    public static void clearDefaultState(Context context) {
        getPrefs(context).remove(defaultStateKey);
    }

    /**
     * -100 means no state was stored. SaveVideoHelper.checkSaveState treats that value as its own
     * case, handles positive values on a counting path and treats every other value as an error
     * code.
     */
    public static int getSavedState(Context context) {
        return getPrefs(context).getInt(savedStateKey, -100);
    }

    /**
     * After removal, getSavedState reports -100 again, so checkSaveState takes its no-state
     * branch.
     */
    public static void clearSavedState(Context context) {
        getPrefs(context).remove(savedStateKey);
    }

    /**
     * -1 stands for no recorded time, and any stored value is returned exactly as written.
     */
    public static long getLastSaveTime(Context context) {
        return getPrefs(context).getLong(lastSaveTimeKey, -1);
    }

    public static void clearLastSaveTime(Context context) {
        getPrefs(context).remove(lastSaveTimeKey);
    }

    /**
     * Returns null, not an empty string, when nothing is stored under lastPathKey.
     */
    public static String getLastSaved(Context context) {
        return getPrefs(context).getString(lastPathKey, null);
    }

    public static void clearLastPath(Context context) {
        getPrefs(context).remove(lastPathKey);
    }

    /**
     * False by default. While it is set, SaveVideoHelper.handleResultCode reports an error for
     * every code except 100.
     */
    public static boolean isPendingSave(Context context) {
        return getPrefs(context).getBoolean(pendingSaveKey, false);
    }

    public static void setPendingSave(Context context, boolean value) {
        getPrefs(context).putBoolean(pendingSaveKey, value);
    }

    /**
     * Defaults to true, so a fresh store reports a first launch until setFirstLaunch(false) is
     * written.
     */
    public static boolean isFirstLaunch(Context context) {
        return getPrefs(context).getBoolean(firstLaunchKey, true);
    }

    public static void setFirstLaunch(Context context, boolean value) {
        getPrefs(context).putBoolean(firstLaunchKey, value);
    }

    public static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean(enabledKey, false);
    }

    public static void setEnabled(Context context, boolean flag) {
        getPrefs(context).putBoolean(enabledKey, flag);
    }

    public static void setLastPath(Context context, String path) {
        getPrefs(context).putString(StringDecoder.decode("", ""), path);
    }

    public static void setSavedState(Context context, int value) {
        getPrefs(context).putInt(savedStateKey, value);
    }

    public static void setDefaultState(Context context, int value) {
        getPrefs(context).putInt(defaultStateKey, value);
    }

    public static void setLastSaveTime(Context context, long value) {
        getPrefs(context).putLong(lastSaveTimeKey, value);
    }

    public static void setLastName(Context context, String name) {
        getPrefs(context).putString(StringDecoder.decode("", ""), name);
    }

    /**
     * Every Throwable from the write, including one from getPrefs, is caught and logged with the
     * error appended, so a failing store does not reach the caller.
     */
    public static void setLastError(Context context, long loadTime) {
        try {
            getPrefs(context).putLong(lastErrorKey, loadTime);
        } catch (Throwable err) {
            AppLog.error(
                    logTag,
                    StringDecoder.decode("", "") + err);
        }
    }

    public static boolean isPaused(Context context) {
        return getPrefs(context).getBoolean(pausedKey, false);
    }

    public static void setPaused(Context context, boolean flag) {
        getPrefs(context).putBoolean(pausedKey, flag);
    }

    /**
     * Serialises the project with VideoProject.toJson and stores the string under projectKey,
     * replacing any project stored before.
     */
    public static void setProject(Context context, VideoProject project) {
        getPrefs(context)
                .putString(
                        projectKey,
                        VideoProject.toJson(
                                context, project));
    }

    /**
     * Passes the stored string to VideoProject.fromJson, or null when nothing is stored under
     * projectKey.
     */
    public static VideoProject getProject(Context context) {
        VideoProject project =
                VideoProject.fromJson(
                        context,
                        getPrefs(context).getString(projectKey, null));
        // For a parsed project with a clip list, each clip that has speed points gets its own
        // curve speed points passed back through setCurveSpeedPoints, so the setter runs on the
        // loaded values. Other clips stay as parsed, and an empty list skips the loop.
        if (project != null && project.clips != null) {
            int size = project.clips.size();
            for (int i = 0; i < size; i++) {
                if (project.clips.get(i).hasSpeedPoints()) {
                    project.clips.get(i).setCurveSpeedPoints(project.clips.get(i).getCurveSpeedPoints());
                }
            }
        }
        return project;
    }

    public static void clearProject(Context context) {
        getPrefs(context).remove(projectKey);
    }

    /**
     * Returns an empty string rather than null when no name is stored.
     */
    public static String getName(Context context) {
        return getPrefs(context)
                .getString(StringDecoder.decode("", ""), "");
    }

    public static void setVisible(Context context, boolean visible) {
        getPrefs(context).putBoolean(visibleKey, visible);
    }

    /**
     * Defaults to true here, whereas PlaybackPrefs.isVisible defaults to false.
     */
    public static boolean isVisible(Context context) {
        return getPrefs(context).getBoolean(visibleKey, true);
    }

    public static void setVersionCode(Context context, int value) {
        getPrefs(context).putInt(StringDecoder.decode("", ""), value);
    }

    public static void setRetryCount(Context context, int value) {
        getPrefs(context).putInt(StringDecoder.decode("", ""), value);
    }

    public static void setSessionCount(Context context, int value) {
        getPrefs(context).putInt(StringDecoder.decode("", ""), value);
    }

    /**
     * Gives an empty string when the key is unset.
     */
    public static String getPath(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Falls back to 0, so the first read on a fresh store gives 0.
     */
    public static int getSessionCount(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    /**
     * Falls back to 512 when unset; getBufferSize below falls back to 16.
     */
    public static int getMaxSize(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 512);
    }

    public static int getBufferSize(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 16);
    }

    /**
     * Resolves the store by name with the mode value 2 through PrefsManager on every call. Every
     * accessor in the class goes through here, so all of them read and write that one store.
     */
    private static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferencesWithMode(
                context,
                StringDecoder.decode("", ""), 2);
    }
}
