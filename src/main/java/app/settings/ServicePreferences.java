/*
 * Static accessors over one preference store, named ServiceMMKV and opened with mode 2. The save
 * flow and the encoding service share state through it: service pid, convert result and end time,
 * encoder settings, and the serialized project being saved. Every accessor goes through getPrefs;
 * nothing is cached in this class. Getters supply a default for an absent key, and each remove*
 * method deletes a key so its getter falls back to that default. SaveEventReporter reads the
 * convert result and the finished-encoding flag from here.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;

import com.jalralin.instashot.videoengine.VideoProject;

import app.util.Logger;

public class ServicePreferences {
    private static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferencesWithMode(context, "ServiceMMKV", 2);
    }

    /**
     * Only this getter checks for a null store. It returns -100 in that case and also when no pid
     * was saved.
     */
    public static int getServicePid(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return -100;
        }
        return prefs.getInt("servicepid", -100);
    }

    public static int getEncode8CheckedTimeOutCount(Context context) {
        return getPrefs(context).getInt("Encode8CheckedTimeOutCount", 0);
    }

    /**
     * Until set, the height multiple defaults to 16 and the width multiple to 512.
     */
    public static int getEncodeHeightMultiple(Context context) {
        return getPrefs(context).getInt("EncodeHeightMultiple", 16);
    }

    public static int getEncodeWidthMultiple(Context context) {
        return getPrefs(context).getInt("EncodeWidthMultiple", 512);
    }

    public static boolean isEncode8SuccessFix(Context context) {
        return getPrefs(context).getBoolean("Encode8SuccessFix", false);
    }

    public static boolean isFinishedEncoding(Context context) {
        return getPrefs(context).getBoolean("finishedencoding", false);
    }

    /**
     * This flag and isSavingWithHardware both default to true, so hardware is assumed until a
     * false is written.
     */
    public static boolean isHwEncoderEnabled(Context context) {
        return getPrefs(context).getBoolean("enablehwencoder", true);
    }

    public static boolean isNativeGlesRenderSupported(Context context) {
        return getPrefs(context).getBoolean("is_native_gles_render_supported", false);
    }

    public static boolean isSaveStarted(Context context) {
        return getPrefs(context).getBoolean("save_started", false);
    }

    public static boolean isSavingWithHardware(Context context) {
        return getPrefs(context).getBoolean("issavingwithhardware", true);
    }

    public static void removeConvertEndTime(Context context) {
        getPrefs(context).remove("convertendtime");
    }

    public static void removeConvertResult(Context context) {
        getPrefs(context).remove("convertresult");
    }

    public static void removeCrashInfo(Context context) {
        getPrefs(context).remove("crashinfo");
    }

    public static void removeSaveParamInfo(Context context) {
        getPrefs(context).remove("saveparaminfo");
    }

    public static void removeServicePid(Context context) {
        getPrefs(context).remove("servicepid");
    }

    public static void setPipClipClone(Context context, String pipClipClone) {
        getPrefs(context).putString("mListPipClipClone", pipClipClone);
    }

    public static void setConvertEndTime(Context context, long endTime) {
        getPrefs(context).putLong("convertendtime", endTime);
    }

    public static void setConvertResult(Context context, int convertresult) {
        getPrefs(context).putInt("convertresult", convertresult);
    }

    /**
     * The only setter that catches errors: any Throwable from the write is logged and swallowed,
     * so callers never see a failure.
     */
    public static void setEditingTimeMillis(Context context, long editing_time_millis) {
        try {
            getPrefs(context).putLong("editing_time_millis", editing_time_millis);
        } catch (Throwable e) {
            Logger.error("ServicePreferences", "setEditingTimeMillis error:" + e);
        }
    }

    public static void setEncode8CheckedTimeOutCount(Context context, int count) {
        getPrefs(context).putInt("Encode8CheckedTimeOutCount", count);
    }

    public static void setEncode8SuccessFix(Context context, boolean fixed) {
        getPrefs(context).putBoolean("Encode8SuccessFix", fixed);
    }

    public static void setEncodeHeightMultiple(Context context, int mEncodeHeightMultiple) {
        getPrefs(context).putInt("EncodeHeightMultiple", mEncodeHeightMultiple);
    }

    public static void setEncodeWidthMultiple(Context context, int mEncodeWidthMultiple) {
        getPrefs(context).putInt("EncodeWidthMultiple", mEncodeWidthMultiple);
    }

    public static void setFinishedEncoding(Context context, boolean finishedencoding) {
        getPrefs(context).putBoolean("finishedencoding", finishedencoding);
    }

    public static void setReuseEncodedFile(Context context, boolean reuseEncodedFile) {
        getPrefs(context).putBoolean("reuseencodedfile", reuseEncodedFile);
    }

    public static void setHwEncoderEnabled(Context context, boolean enablehwencoder) {
        getPrefs(context).putBoolean("enablehwencoder", enablehwencoder);
    }

    public static void setMediaClipClone(Context context, String mListMediaClipClone) {
        getPrefs(context).putString("mListMediaClipClone", mListMediaClipClone);
    }

    public static void setNativeGlesRenderSupported(Context context, boolean is_native_gles_render_supported) {
        getPrefs(context).putBoolean("is_native_gles_render_supported", is_native_gles_render_supported);
    }

    /**
     * Stores the project as JSON from VideoProject.toJson; getSaveParamInfo parses it back.
     */
    public static void setSaveParamInfo(Context context, VideoProject modelStore) {
        getPrefs(context).putString("saveparaminfo", VideoProject.toJson(context, modelStore));
    }

    public static void setSaveStarted(Context context, boolean save_started) {
        getPrefs(context).putBoolean("save_started", save_started);
    }

    public static void setSavingWithHardware(Context context, boolean issavingwithhardware) {
        getPrefs(context).putBoolean("issavingwithhardware", issavingwithhardware);
    }

    public static void setServicePid(Context context, int servicepid) {
        getPrefs(context).putInt("servicepid", servicepid);
    }

    public static String getMediaClipClone(Context context) {
        return getPrefs(context).getString("mListMediaClipClone", "");
    }

    public static String getPipClipClone(Context context) {
        return getPrefs(context).getString("mListPipClipClone", "");
    }

    /**
     * Returns null when no crash info is stored, whereas the clip clone getters return an empty
     * string.
     */
    public static String getCrashInfo(Context context) {
        return getPrefs(context).getString("crashinfo", null);
    }

    /**
     * -1 means no end time has been stored.
     */
    public static long getConvertEndTime(Context context) {
        return getPrefs(context).getLong("convertendtime", -1L);
    }

    /**
     * The -100 default doubles as the no-result marker that SaveEventReporter.handleSaveResult
     * tests for; removeConvertResult brings it back.
     */
    public static int getConvertResult(Context context) {
        return getPrefs(context).getInt("convertresult", -100);
    }

    public static VideoProject getSaveParamInfo(Context context) {
        // If no params were stored, fromJson receives null. A null project or a null clip list is
        // returned as parsed.
        VideoProject loadConfig = VideoProject.fromJson(context, getPrefs(context).getString("saveparaminfo", null));
        if (!(loadConfig == null || loadConfig.clips == null)) {
            int size = loadConfig.clips.size();
            for (int i = 0; i < size; i++) {
                // Each clip that has speed points gets its own curve speed points passed back
                // through setCurveSpeedPoints after parsing. Other clips are left as parsed.
                if (loadConfig.clips.get(i).hasSpeedPoints()) {
                    loadConfig.clips.get(i).setCurveSpeedPoints(loadConfig.clips.get(i).getCurveSpeedPoints());
                }
            }
        }
        return loadConfig;
    }
}
