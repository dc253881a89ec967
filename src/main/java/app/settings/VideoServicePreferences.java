/*
 * Static accessors over a second preference store, videoserviceonly, opened through
 * PrefsManager.getPreferences without a mode. It holds the service's save progress: last progress,
 * retry and notify counts, audio save state, mux flags and encoder choice. getPrefs is public
 * here, so other code can read or write the store directly. Counters default to 0; last progress
 * and reverse frame count default to -1.
 */
package app.settings;

import android.content.Context;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;

public class VideoServicePreferences {
    public static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferences(context, "videoserviceonly");
    }

    public static int getAudioSaveFailed(Context context) {
        return getPrefs(context).getInt("audiosavefailed", 0);
    }

    /**
     * -1 means no progress has been recorded; removeLastProgress brings the getter back to it.
     */
    public static int getLastProgress(Context context) {
        return getPrefs(context).getInt("lastprogress", -1);
    }

    public static int getNotifyCount(Context context) {
        return getPrefs(context).getInt("notifycount", 0);
    }

    public static int getReverseMaxFrameCount(Context context) {
        return getPrefs(context).getInt("reverse_max_frame_count", -1);
    }

    public static int getSaveRetryTimes(Context context) {
        return getPrefs(context).getInt("saveretrytimes", 0);
    }

    public static boolean isAudioSaveFinished(Context context) {
        return getPrefs(context).getBoolean("audiosavefinished", false);
    }

    public static boolean isMuxFailedSent(Context context) {
        return getPrefs(context).getBoolean("muxfailedhassent", false);
    }

    public static boolean isSaveFinished(Context context) {
        return getPrefs(context).getBoolean("savefinished", false);
    }

    public static boolean isSaveFreezed(Context context) {
        return getPrefs(context).getBoolean("savefreezed", false);
    }

    public static boolean isSoftwareEncoderUsed(Context context) {
        return getPrefs(context).getBoolean("IsSoftwareEncoderUsed", false);
    }

    /**
     * These decode and encode time keys are only removed in this class; nothing here writes or
     * reads them.
     */
    public static void removeLastDecodeTime(Context context) {
        getPrefs(context).remove("lastdecodetime");
    }

    public static void removeLastEncodeTime(Context context) {
        getPrefs(context).remove("lastencodetime");
    }

    public static void removeLastProgress(Context context) {
        getPrefs(context).remove("lastprogress");
    }

    /**
     * Removing the key makes isMuxFailedSent read false again, the same as its default.
     */
    public static void removeMuxFailedSent(Context context) {
        getPrefs(context).remove("muxfailedhassent");
    }

    public static void setAudioSaveFailed(Context context, int audiosavefailed) {
        getPrefs(context).putInt("audiosavefailed", audiosavefailed);
    }

    public static void setAudioSaveFinished(Context context, boolean audiosavefinished) {
        getPrefs(context).putBoolean("audiosavefinished", audiosavefinished);
    }

    public static void setFfmpegMuxStartSent(Context context, boolean ffmpegmuxstartsent) {
        getPrefs(context).putBoolean("ffmpegmuxstartsent", ffmpegmuxstartsent);
    }

    public static void setLastProgress(Context context, int lastprogress) {
        getPrefs(context).putInt("lastprogress", lastprogress);
    }

    public static void setMuxFailedSent(Context context, boolean muxfailedhassent) {
        getPrefs(context).putBoolean("muxfailedhassent", muxfailedhassent);
    }

    public static void setNotifyCount(Context context, int notifycount) {
        getPrefs(context).putInt("notifycount", notifycount);
    }

    public static void setReverseMaxFrameCount(Context context, int reverse_max_frame_count) {
        getPrefs(context).putInt("reverse_max_frame_count", reverse_max_frame_count);
    }

    public static void setSaveRetryTimes(Context context, int saveretrytimes) {
        getPrefs(context).putInt("saveretrytimes", saveretrytimes);
    }

    public static void setSaveFinished(Context context, boolean savefinished) {
        getPrefs(context).putBoolean("savefinished", savefinished);
    }

    public static void setSaveFreezed(Context context, boolean savefreezed) {
        getPrefs(context).putBoolean("savefreezed", savefreezed);
    }

    public static void setSoftwareEncoderUsed(Context context, boolean isSoftwareEncoderUsed) {
        getPrefs(context).putBoolean("IsSoftwareEncoderUsed", isSoftwareEncoderUsed);
    }
}
