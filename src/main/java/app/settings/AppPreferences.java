/*
 * Stores the app's settings as key/value pairs in one named preference store that PrefsManager
 * supplies. Nearly every public method is a getter/setter pair bound to a fixed string key.
 * Getters return a hard-coded default when the key is absent, and setters write through small
 * private put helpers. Structured values such as points, lists, save data, quality params, color
 * arrays and text styles are turned into JSON with Gson and parsed back on read. A size is written
 * with Size2.toString and read back by splitting on "x". A few keys are built by appending an
 * argument to a prefix, and three setters forward to GraphicsConfigStore instead of this store.
 */
package app.settings;

import app.model2.BorderStyle;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.videoengine.VideoProject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;

import app.util3.FileUtils;
import app.util3.AppUtils;
import app.model.SixIntParams;
import app.graphicsconfig.GraphicsConfigStore;
import app.prefs.SafePreferences;
import app.prefs.PrefsManager;
import com.google.gson.reflect.TypeToken;
import app.geometry.Size2;

/**
 * Holds no state of its own, so every accessor reads or writes the preference store directly on
 * each call.
 */
public class AppPreferences {

    /**
     * Every accessor in this class goes through here, so changing the store name would point all
     * of them at a different store.
     */
    public static SafePreferences getPreferences(Context context) {
        return PrefsManager.getPreferences(context, "instashot");
    }

    /**
     * The put helpers only fetch the store and write one typed value. They add no checks, so a
     * null String from a caller goes straight to SafePreferences.putString.
     */
    private static void putBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).putBoolean(key, value);
    }

    private static void putLongValue(Context context, String key, long value) {
        getPreferences(context).putLong(key, value);
    }

    private static void putIntValue(Context context, String key, int value) {
        getPreferences(context).putInt(key, value);
    }

    private static void putFloatValue(Context context, String key, float value) {
        getPreferences(context).putFloat(key, value);
    }

    private static void putStringValue(Context context, String key, String value) {
        getPreferences(context).putString(key, value);
    }


    /**
     * All three permission-denial flags default to false, so a key that was never written reads as
     * "not denied".
     */
    public static void setHasDeniedCameraAccess(Context context, boolean value) {
        putBooleanValue(context, "HasDeniedCameraAccess", value);
    }

    /**
     * Reads the camera flag, falling back to false when the key has never been written.
     */
    public static boolean hasDeniedCameraAccess(Context context) {
        return getPreferences(context).getBoolean("HasDeniedCameraAccess", false);
    }

    public static boolean hasDeniedRecordAccess(Context context) {
        return getPreferences(context).getBoolean("HasDeniedRecordAccess", false);
    }

    public static void setHasDeniedRecordAccess(Context context, boolean value) {
        putBooleanValue(context, "HasDeniedRecordAccess", value);
    }

    public static boolean hasDeniedStorageAccess(Context context) {
        return getPreferences(context).getBoolean("HasDeniedStorageAccess", false);
    }

    public static void setHasDeniedStorageAccess(Context context, boolean value) {
        putBooleanValue(context, "HasDeniedStorageAccess", value);
    }

    /**
     * Returns -1 when the key is absent, which keeps an unset count apart from any count a caller
     * has stored.
     */
    public static int getItemCountForVideoGc(Context context) {
        return getPreferences(context).getInt("ItemCountForVideoGc", -1);
    }

    public static void setItemCountForVideoGc(Context context, int value) {
        putIntValue(context, "ItemCountForVideoGc", value);
    }

    /**
     * Only a setter exists here for the image counterpart; its value goes under its own key and
     * does not affect the video count.
     */
    public static void setItemCountForImageGc(Context context, int value) {
        putIntValue(context, "ItemCountForImageGc", value);
    }

    /**
     * The directory getters default to null, so null means no preferred directory was ever stored.
     */
    public static void setImagePreferredDirectory(Context context, String value) {
        putStringValue(context, "ImagePreferredDirectory", value);
    }

    public static String getImagePreferredDirectory(Context context) {
        return getPreferences(context).getString("ImagePreferredDirectory", null);
    }

    public static void setVideoPreferredDirectory(Context context, String value) {
        putStringValue(context, "VideoPreferredDirectory", value);
    }

    public static String getVideoPreferredDirectory(Context context) {
        return getPreferences(context).getString("VideoPreferredDirectory", null);
    }

    /**
     * Falls back to 1.0f when no ratio has been stored.
     */
    public static float getVideoRatio(Context context) {
        return getPreferences(context).getFloat("VideoRatio", 1.0f);
    }

    public static void setVideoRatio(Context context, float value) {
        putFloatValue(context, "VideoRatio", value);
    }

    /**
     * The image ratio uses its own key, so setting it leaves the video ratio unchanged.
     */
    public static void setImageRatio(Context context, float value) {
        putFloatValue(context, "ImageRatio", value);
    }

    /**
     * Defaults to false; the setter below writes straight to the store instead of through
     * putBooleanValue, with the same effect.
     */
    public static boolean isAlwaysRenderLogo(Context context) {
        return getPreferences(context).getBoolean("AlwaysRenderLogo", false);
    }

    public static void setAlwaysRenderLogo(Context context, boolean value) {
        getPreferences(context).putBoolean("AlwaysRenderLogo", value);
    }

    /**
     * Watermark flag, false until a setter stores true.
     */
    public static boolean hasWatermark(Context context) {
        return getPreferences(context).getBoolean("hasWatermark", false);
    }

    public static void setHasWatermark(Context context, boolean value) {
        putBooleanValue(context, "hasWatermark", value);
    }

    /**
     * Returns the stored folder only if the key exists and FileUtils reports the path exists. For
     * example, a saved folder that was later deleted falls through to the app root directory.
     */
    public static String getSavePathOrDefault(Context context) {
        if (getPreferences(context).contains("savePath")) {
            String folderBox = getPreferences(context).getString("savePath", null);
            if (FileUtils.isFileExists(folderBox)) {
                return folderBox;
            }
        }
        return AppUtils.getAppRootDir(context);
    }

    /**
     * Runs the same existence check as getSavePathOrDefault but returns "" instead of the root
     * directory. An empty result therefore means no usable stored path.
     */
    public static String getSavePath(Context context) {
        if (getPreferences(context).contains("savePath")) {
            String folderBox = getPreferences(context).getString("savePath", null);
            if (FileUtils.isFileExists(folderBox)) {
                return folderBox;
            }
        }
        return "";
    }


    /**
     * Both "last" values default to 0 when never written.
     */
    public static int getLastResolution(Context context) {
        return getPreferences(context).getInt("last_resolution", 0);
    }

    public static void setLastResolution(Context context, int value) {
        putIntValue(context, "last_resolution", value);
    }

    public static int getLastFps(Context context) {
        return getPreferences(context).getInt("last_fps", 0);
    }

    public static void setLastFps(Context context, int value) {
        putIntValue(context, "last_fps", value);
    }


    /**
     * The ratio is appended to the key, so each ratio has its own slot. For example, ratio 2 reads
     * "last_resolution_2" and defaults to 0.
     */
    public static int getLastResolutionAt(Context context, int ratio) {
        return getPreferences(context).getInt("last_resolution_" + ratio, 0);
    }

    public static void setLastResolutionAt(Context context, int ratio, int value) {
        putIntValue(context, "last_resolution_" + ratio, value);
    }

    /**
     * Follows the same per-ratio key scheme as getLastResolutionAt, using the "last_fps_" prefix.
     */
    public static int getLastFpsAt(Context context, int ratio) {
        return getPreferences(context).getInt("last_fps_" + ratio, 0);
    }

    public static void setLastFpsAt(Context context, int ratio, int value) {
        putIntValue(context, "last_fps_" + ratio, value);
    }

    /**
     * Falls back to 1080 when the key is absent.
     */
    public static int getResolution(Context context) {
        return getPreferences(context).getInt("resolution", 1080);
    }


    /**
     * -1L marks that no save time has been recorded.
     */
    public static long getLastSavedTimeMs(Context context) {
        return getPreferences(context).getLong("LastSavedTimeMs", -1L);
    }

    public static void setLastSavedTimeMs(Context context, long time) {
        putLongValue(context, "LastSavedTimeMs", time);
    }


    public static void setLanguage(Context context, int language) {
        putIntValue(context, "language", language);
    }

    /**
     * -1 is returned when no language has been stored.
     */
    public static int getLanguage(Context context) {
        return getPreferences(context).getInt("language", -1);
    }

    public static void setLastSaveFormat(Context context, int value) {
        putIntValue(context, "LastSaveFormat", value);
    }

    /**
     * -1 is returned when no save format has been stored.
     */
    public static int getLastSaveFormat(Context context) {
        return getPreferences(context).getInt("LastSaveFormat", -1);
    }

    /**
     * Both color getters return a fixed default identifier string when nothing has been chosen.
     */
    public static String getSelectedNormalColor(Context context) {
        return getPreferences(context).getString("SelectedNormalColor", "com.jalralin.instashot.color.modern");
    }

    public static String getSelectedGradientColor(Context context) {
        return getPreferences(context).getString("SelectedGradientColor", "com.jalralin.instashot.color.2");
    }

    public static VideoProject getVideoTransCodeInfo(Context context) {
        String json = getPreferences(context).getString("VideoTransCodeInfo", null);
        // A missing value passes null to VideoProject.fromJson, which decides what an absent
        // config means.
        return VideoProject.fromJson(context, json);
    }

    /**
     * A null project is not skipped. The value stays null and is still passed to putStringValue,
     * so what becomes of the previous entry is up to SafePreferences.putString.
     */
    public static void setVideoTransCodeInfo(Context context, VideoProject transcode) {
        String value = null;
        if (transcode != null) {
            value = VideoProject.toJson(context, transcode);
        }
        putStringValue(context, "VideoTransCodeInfo", value);
    }

    /**
     * The workspace, reverse-clip, draft and clip JSON accessors store and return raw strings. Any
     * parsing is left to the caller, and null means nothing is stored.
     */
    public static String getVideoWorkspaceInfo(Context context) {
        return getPreferences(context).getString("VideoWorkspaceInfo", null);
    }

    public static void setVideoWorkspaceInfo(Context context, String info) {
        putStringValue(context, "VideoWorkspaceInfo", info);
    }

    public static String getReverseClipInfo(Context context) {
        return getPreferences(context).getString("ReverseClipInfo", null);
    }

    public static void setReverseClipInfo(Context context, String info) {
        putStringValue(context, "ReverseClipInfo", info);
    }

    /**
     * -1 is the default, meaning no reverse clip index has been stored.
     */
    public static int getReverseClipIndex(Context context) {
        return getPreferences(context).getInt("ReverseClipIndex", -1);
    }

    public static void setReverseClipIndex(Context context, int value) {
        putIntValue(context, "ReverseClipIndex", value);
    }

    /**
     * -1 is the default, meaning no replace index has been stored.
     */
    public static int getReplaceVideoIndex(Context context) {
        return getPreferences(context).getInt("ReplaceVideoIndex", -1);
    }

    public static void setReplaceVideoIndex(Context context, int value) {
        putIntValue(context, "ReplaceVideoIndex", value);
    }

    /**
     * These two flags default to true, so they are on until a false value is written.
     */
    public static boolean isKeepSaveImport(Context context) {
        return getPreferences(context).getBoolean("KeepSaveImport", true);
    }

    public static boolean isTurnOnHWCodec(Context context) {
        return getPreferences(context).getBoolean("isTurnOnHWCodec", true);
    }

    public static String getDraftPath(Context context) {
        return getPreferences(context).getString("DraftPath", null);
    }

    public static void setDraftPath(Context context, String path) {
        putStringValue(context, "DraftPath", path);
    }

    /**
     * Returned unparsed; callers turn this JSON into clips themselves.
     */
    public static String getSelectedClipsJson(Context context) {
        return getPreferences(context).getString("SelectedClipsJson", null);
    }

    public static void setSelectedClipsJson(Context context, String json) {
        putStringValue(context, "SelectedClipsJson", json);
    }

    public static String getScrapClipsJson(Context context) {
        return getPreferences(context).getString("ScrapClipsJson", null);
    }

    public static void setScrapClipsJson(Context context, String json) {
        putStringValue(context, "ScrapClipsJson", json);
    }

    public static String getFilterStateJson(Context context) {
        return getPreferences(context).getString("FilterStateJson", null);
    }

    public static void setFilterStateJson(Context context, String json) {
        putStringValue(context, "FilterStateJson", json);
    }

    public static void setGpuModel(Context context, String value) {
        putStringValue(context, "GpuModel", value);
    }

    /**
     * Defaults to "" rather than null when no GPU model has been stored.
     */
    public static String getGpuModel(Context context) {
        return getPreferences(context).getString("GpuModel", "");
    }

    /**
     * -1L means no save start time has been recorded.
     */
    public static long getVideoStartSaveTime(Context context) {
        return getPreferences(context).getLong("VideoStartSaveTime", -1L);
    }

    public static void setVideoStartSaveTime(Context context, long time) {
        putLongValue(context, "VideoStartSaveTime", time);
    }


    public static void setDraftLabel(Context context, String label) {
        putStringValue(context, "DraftLabel", label);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isFullScaleTypeInWall(Context context) {
        return getPreferences(context).getBoolean("isFullScaleTypeInWall", true);
    }

    public static void setFullScaleTypeInWall(Context context, boolean value) {
        putBooleanValue(context, "isFullScaleTypeInWall", value);
    }

    public static void setAppWallType(Context context, int value) {
        putIntValue(context, "AppWallType", value);
    }

    /**
     * Defaults to "" rather than null when no pattern has been stored.
     */
    public static String getVideoPatternBackground(Context context) {
        return getPreferences(context).getString("VideoPatternBackground", "");
    }

    public static void setVideoPatternBackground(Context context, String value) {
        putStringValue(context, "VideoPatternBackground", value);
    }

    public static void setSavingSuspended(Context context, boolean value) {
        putBooleanValue(context, "isSavingSuspended", value);
    }

    /**
     * False until setSavingSuspended stores true.
     */
    public static boolean isSavingSuspended(Context context) {
        return getPreferences(context).getBoolean("isSavingSuspended", false);
    }

    public static void setDebugMode(Context context, boolean value) {
        putBooleanValue(context, "debugMode", value);
    }

    public static void setSaveRootPath(Context context, String path) {
        putStringValue(context, "saveRootPath", path);
    }

    /**
     * Debug mode is off unless explicitly stored as true.
     */
    public static boolean isDebugMode(Context context) {
        return getPreferences(context).getBoolean("debugMode", false);
    }

    public static void setWhatsNewShownVersion(Context context, int version) {
        putIntValue(context, "WhatsNewShownVersion", version);
    }

    /**
     * -1 is returned when no version has been recorded.
     */
    public static int getWhatsNewShownVersion(Context context) {
        return getPreferences(context).getInt("WhatsNewShownVersion", -1);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isFollowVideoFrame(Context context) {
        return getPreferences(context).getBoolean("FollowVideoFrame", true);
    }

    public static String getHostAvailable(Context context) {
        // null means no host has been stored.
        return getPreferences(context).getString("HostAvailable", null);
    }

    public static void setHostAvailable(Context context, String host) {
        putStringValue(context, "HostAvailable", host);
    }

    /**
     * These generic flag helpers write and read arbitrary caller-supplied keys. Because
     * getBooleanFlag defaults to true, a flag that was never touched reads as set. For example,
     * getBooleanFlag(ctx, "k") is true until clearFlag(ctx, "k") writes false.
     */
    public static void clearFlag(Context context, String key) {
        putBooleanValue(context, key, false);
    }

    public static boolean getBooleanFlag(Context context, String key) {
        return getPreferences(context).getBoolean(key, true);
    }

    public static void enableFlag(Context context, String key) {
        putBooleanValue(context, key, true);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getSendSaveRedoEvent(Context context) {
        return getPreferences(context).getBoolean("SendSaveRedoEvent", false);
    }

    public static void setSendSaveRedoEvent(Context context, boolean value) {
        putBooleanValue(context, "SendSaveRedoEvent", value);
    }

    // The point is stored as JSON under the class name
    public static Point getPointForClass(Context context, Class<?> mClass) {
        // The key is mClass.getName(), so each class has its own slot. An absent or empty entry
        // returns Point(0,0). So does any exception while reading or parsing, including the one a
        // null mClass causes; the exception is printed and not rethrown.
        try {
            Gson gson = new Gson();
            String json = getPreferences(context).getString(mClass.getName(), null);
            if (TextUtils.isEmpty(json)) {
                return new Point(0, 0);
            }
            Point point = gson.fromJson(json, new TypeToken<Point>() {
            }.getType());
            return point;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Point(0, 0);
    }

    public static void setPointForClass(Context context, Class<?> mClass, Point pItem) {
        try {
            // A null context, class or point returns without writing, so whatever point was stored
            // before stays in place.
            if (context == null || mClass == null) {
                return;
            }
            if (pItem == null) {
                return;
            }
            // Gson writes the point's fields as JSON, and getPointForClass parses the same shape
            // back.
            String json = new Gson().toJson(pItem);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            putStringValue(context, mClass.getName(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The sticker index defaults to 1, not 0, when never written.
     */
    public static void setLatestStickerIndex(Context context, int index) {
        putIntValue(context, "LatestStickerIndex", index);
    }


    public static int getLatestStickerIndex(Context context) {
        return getPreferences(context).getInt("LatestStickerIndex", 1);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isDebugTest(Context context) {
        return getPreferences(context).getBoolean("debugTest", false);
    }

    public static void setTempSaveVideoData(Context context, SaveVideoData pItem) {
        try {
            // A null item writes "". getTempSaveVideoData treats that as empty through
            // TextUtils.isEmpty and returns null, so passing null clears the saved data for
            // readers.
            String json = "";
            if (pItem != null) {
                json = new Gson().toJson(pItem, new TypeToken<SaveVideoData>() {
                }.getType());
            }
            putStringValue(context, "TempSaveVideoData", json);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }


    public static SaveVideoData getTempSaveVideoData(Context context) {
        // Returns null when the entry is missing or empty, and also when parsing throws, since the
        // Throwable is caught.
        try {
            Gson gson = new Gson();
            String json = getPreferences(context).getString("TempSaveVideoData", null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            SaveVideoData entitysavevideom = gson.fromJson(json, new TypeToken<SaveVideoData>() {
            }.getType());
            return entitysavevideom;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    public static void setUuid(Context context, String uuid) {
        putStringValue(context, "uuid", uuid);
    }

    public static String getUuid(Context context) {
        // Defaults to "" when no id has been stored.
        return getPreferences(context).getString("uuid", "");
    }


    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isHostDebug(Context context) {
        return getPreferences(context).getBoolean("HostDebug", true);
    }

    /**
     * Image and video position modes use separate keys. The video getter defaults to 1.
     */
    public static void setImagePositionMode(Context context, int position) {
        putIntValue(context, "imagePositionMode", position);
    }

    public static void setVideoPositionMode(Context context, int position) {
        putIntValue(context, "videoPositionMode", position);
    }

    public static int getVideoPositionMode(Context context) {
        return getPreferences(context).getInt("videoPositionMode", 1);
    }

    public static void setChooseVideoQualityEvent(Context context, SixIntParams ChooseVideoQualityEvent) {
        String json;
        // A null context returns before any store lookup.
        if (context == null) {
            return;
        }
        try {
            // A non-null event is serialized and written only if the JSON is non-empty. A null
            // event writes null under the key.
            if (ChooseVideoQualityEvent != null) {
                json = new Gson().toJson(ChooseVideoQualityEvent);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
            } else {
                json = null;
            }
            putStringValue(context, "ChooseVideoQualityEvent", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SixIntParams getChooseVideoQualityEvent(Context context) {
        // Returns null when the entry is missing or empty, or when Gson fails to parse it.
        try {
            Gson gson = new Gson();
            String json = getPreferences(context).getString("ChooseVideoQualityEvent", null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return gson.fromJson(json, new TypeToken<SixIntParams>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Defaults to 3 when no blur level has been stored.
     */
    public static int getLastBlurLevel(Context context) {
        return getPreferences(context).getInt("lastBlurLevel", 3);
    }

    public static void setLastBlurLevel(Context context, int level) {
        putIntValue(context, "lastBlurLevel", level);
    }

    /**
     * Both guide flags default to true, so each is shown until its setter stores false.
     */
    public static boolean isShowResolutionAnimation(Context context) {
        return getPreferences(context).getBoolean("isShowResolutionAnimation", true);
    }

    public static void setShowResolutionAnimation(Context context, boolean show) {
        putBooleanValue(context, "isShowResolutionAnimation", show);
    }

    public static boolean isShowTextStyleLongPressGuide(Context context) {
        return getPreferences(context).getBoolean("ShowTextStyleLongPressGuide", true);
    }

    public static void setShowTextStyleLongPressGuide(Context context, boolean show) {
        putBooleanValue(context, "ShowTextStyleLongPressGuide", show);
    }


    /**
     * Defaults to 0, and callers store the updated count back through the setter.
     */
    public static int getMigrateFailedCount(Context context) {
        return getPreferences(context).getInt("migrateFailedCount", 0);
    }

    public static void setMigrateFailedCount(Context context, int value) {
        putIntValue(context, "migrateFailedCount", value);
    }


    /**
     * Defaults to 0 when no tab has been stored.
     */
    public static int getMusicTabIndex(Context context) {
        return getPreferences(context).getInt("MusicTabIndex", 0);
    }

    public static void setMusicTabIndex(Context context, int index) {
        putIntValue(context, "MusicTabIndex", index);
    }


    /**
     * -1 means no version is stored. isNewUser below defaults to true until setNewUser(false) is
     * written.
     */
    public static int getNewUserVersion(Context context) {
        return getPreferences(context).getInt("NewUserVersion", -1);
    }

    public static void setNewUserVersion(Context context, int value) {
        putIntValue(context, "NewUserVersion", value);
    }

    public static boolean isNewUser(Context context) {
        return getPreferences(context).getBoolean("isNewUser", true);
    }

    public static void setNewUser(Context context, boolean value) {
        putBooleanValue(context, "isNewUser", value);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isNewDraft(Context context) {
        return getPreferences(context).getBoolean("isNewDraft", false);
    }

    public static void setNewDraft(Context context, boolean newDraft) {
        putBooleanValue(context, "isNewDraft", newDraft);
    }

    /**
     * Defaults to true. The setter writes straight to the store instead of through
     * putBooleanValue.
     */
    public static boolean isSelectedSmoothVideo(Context context) {
        return getPreferences(context).getBoolean("SelectedSmoothVideo", true);
    }

    public static void setSelectedSmoothVideo(Context context, boolean value) {
        getPreferences(context).putBoolean("SelectedSmoothVideo", value);
    }

    /**
     * Defaults to false. The setter's parameter is stored unchanged under this key.
     */
    public static boolean isPlaceholderDraft(Context context) {
        return getPreferences(context).getBoolean("PlaceholderDraft", false);
    }

    public static void setPlaceholderDraft(Context context, boolean sample) {
        putBooleanValue(context, "PlaceholderDraft", sample);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isSmoothVideoDebug(Context context) {
        return getPreferences(context).getBoolean("SmoothVideoDebug", false);
    }

    public static void setCustomVideoSize(Context context, int value) {
        putIntValue(context, "customVideoSize", value);
    }

    /**
     * Defaults to 0 when no size has been stored.
     */
    public static int getCustomVideoSize(Context context) {
        return getPreferences(context).getInt("customVideoSize", 0);
    }

    public static void setNewVersionOpenCount(Context context, int count) {
        putIntValue(context, "newVersionOpenCount", count);
    }

    /**
     * Defaults to 0 and is updated only through the setter.
     */
    public static int getNewVersionOpenCount(Context context) {
        return getPreferences(context).getInt("newVersionOpenCount", 0);
    }

    /**
     * These three setters forward to GraphicsConfigStore. Their values do not go into this store,
     * and no getter in this class reads them back. The boxed Boolean is passed on unchanged,
     * including null.
     */
    public static void setCollageMode(Context context, Boolean value) {
        GraphicsConfigStore.setCollageMode(context, value);
    }

    public static void setImagePatternBackgroundUri(Context context, String uri) {
        GraphicsConfigStore.setImagePatternBackgroundUri(context, uri);
    }

    /**
     * Forwards to setImageBackgroundColor, so these colors are kept apart from the video colors
     * under "VideoBackgroundColor".
     */
    public static void setBackgroundColors(Context context, int[] colors) {
        GraphicsConfigStore.setImageBackgroundColor(context, colors);
    }

    /**
     * Texture size and viewport dims both fall back to 4096 when never written.
     */
    public static int getMaxTextureSize(Context context) {
        return getPreferences(context).getInt("MaxTextureSize", 4096);
    }

    public static void setMaxTextureSize(Context context, int value) {
        putIntValue(context, "MaxTextureSize", value);
    }

    public static int getMaxViewportDims(Context context) {
        return getPreferences(context).getInt("MaxViewportDims", 4096);
    }

    public static void setMaxViewportDims(Context context, int value) {
        putIntValue(context, "MaxViewportDims", value);
    }

    /**
     * Defaults to 30 when the key has never been written.
     */
    public static int getFps(Context context) {
        return getPreferences(context).getInt("fps", 30);
    }

    /**
     * A missing or empty entry yields a new empty list. Parsing is not wrapped in try, so
     * malformed JSON throws out of this method.
     */
    public static ArrayList<String> getRecentShareBtnList(Context context) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("recent_share_btn", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    // Moves the given name to the front of the recent list
    public static void addRecentShareBtn(Context context, String name) {
        try {
            // An empty or null name is ignored. The surrounding try also catches a parse failure
            // from getRecentShareBtnList, which leaves the stored list unchanged.
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Removing before inserting keeps each name once and moves it to the front. For
            // example, ["a","b","c"] plus "b" becomes ["a","c"] and then ["b","a","c"]. The list
            // has no size cap.
            ArrayList<String> shareBtnList = getRecentShareBtnList(context);
            shareBtnList.remove(name);
            shareBtnList.add(0, name);
            putStringValue(context, "recent_share_btn", new Gson().toJson(shareBtnList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rate-prompt time defaults to 0L, and isRated defaults to false.
     */
    public static void setLatestShowRateTime(Context context, long time) {
        putLongValue(context, "latestShowRateTime", time);
    }

    public static long getLatestShowRateTime(Context context) {
        return getPreferences(context).getLong("latestShowRateTime", 0L);
    }

    public static void setRated(Context context, boolean rated) {
        putBooleanValue(context, "isRated", rated);
    }

    public static boolean isRated(Context context) {
        return getPreferences(context).getBoolean("isRated", false);
    }

    public static void setVideoSaveCount(Context context, long value) {
        putLongValue(context, "videoSaveCount", value);
    }

    /**
     * Defaults to 0L when no saves have been counted.
     */
    public static long getVideoSaveCount(Context context) {
        return getPreferences(context).getLong("videoSaveCount", 0L);
    }

    public static void setSaveVideoAppVersion(Context context, int value) {
        putIntValue(context, "SaveVideoAppVersion", value);
    }

    /**
     * -1 means no version has been recorded.
     */
    public static int getSaveVideoAppVersion(Context context) {
        return getPreferences(context).getInt("SaveVideoAppVersion", -1);
    }

    /**
     * Returns an empty LinkedList when the entry is missing or empty. Malformed JSON is not caught
     * here and propagates.
     */
    public static LinkedList<BorderStyle> getCustomerTextProperties(Context context) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("CustomerTextProperties", "");
        if (TextUtils.isEmpty(json)) {
            return new LinkedList<>();
        }
        return gson.fromJson(json, new TypeToken<LinkedList<BorderStyle>>() {
        }.getType());
    }

    public static void setCustomerTextProperties(Context context, LinkedList<BorderStyle> properties) {
        try {
            Gson gson = new Gson();
            // An empty list serializes to "[]", which passes the emptiness check, so an empty list
            // is stored.
            String json = gson.toJson(properties);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            putStringValue(context, "CustomerTextProperties", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 0 when the key has never been written.
     */
    public static int getVideoSaveTimesSinceLastInterstitial(Context context) {
        return getPreferences(context).getInt("VideoSaveTimesSinceLastInterstitial", 0);
    }

    public static void setVideoSaveTimesSinceLastInterstitial(Context context, int value) {
        putIntValue(context, "VideoSaveTimesSinceLastInterstitial", value);
    }

    /**
     * Defaults to true. The setter writes straight to the store.
     */
    public static boolean isShowScreenSwitchTip(Context context) {
        return getPreferences(context).getBoolean("isShowScreenSwitchTip", true);
    }

    public static void setShowScreenSwitchTip(Context context, boolean show) {
        getPreferences(context).putBoolean("isShowScreenSwitchTip", show);
    }

    public static int[] getVideoBackgroundColor(Context context) {
        // A missing key gives "", which Gson parses to null. That, a parse failure, or a stored
        // "[]" all fall through to the two-element default {-1, -1}.
        String json = getPreferences(context).getString("VideoBackgroundColor", "");
        int[] iArr = null;
        try {
            iArr = new Gson().fromJson(json, new TypeToken<int[]>() {
            }.getType());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return (iArr == null || iArr.length == 0) ? new int[]{-1, -1} : iArr;
    }

    public static void setVideoBackgroundColor(Context context, int[] iArr) {
        // A null or empty array is ignored, so the previously stored colors stay in place.
        if (iArr != null) {
            if (iArr.length != 0) {
                try {
                    putStringValue(context, "VideoBackgroundColor", new Gson().toJson(iArr, new TypeToken<int[]>() {
                    }.getType()));
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }


    public static void setReverseSavingSuspended(Context context, boolean suspend) {
        putBooleanValue(context, "isReverseSavingSuspended", suspend);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isReverseSavingSuspended(Context context) {
        return getPreferences(context).getBoolean("isReverseSavingSuspended", false);
    }

    public static void setGifTypeIndex(Context context, int index) {
        putIntValue(context, "gifTypeIndex", index);
    }

    /**
     * The key is appended to the prefix, so each key gets its own slot. For example, key "a"
     * writes "recentGifIndex_a".
     */
    public static void setRecentGifIndex(Context context, String key, int index) {
        putIntValue(context, "recentGifIndex_" + key, index);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isAddedGifLast(Context context) {
        return getPreferences(context).getBoolean("isAddedGifLast", false);
    }

    public static void setAddedGifLast(Context context, boolean value) {
        putBooleanValue(context, "isAddedGifLast", value);
    }

    public static void setResultPageSaving(Context context, boolean value) {
        putBooleanValue(context, "isResultPageSaving", value);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isResultPageSaving(Context context) {
        return getPreferences(context).getBoolean("isResultPageSaving", false);
    }

    /**
     * -1 is returned when the key has never been written.
     */
    public static int getMaxOpenedVideoSize(Context context) {
        return getPreferences(context).getInt("maxOpenedVideoSize", -1);
    }


    /**
     * Works like setCustomerTextProperties but writes under "TextProperties", so the two lists are
     * stored separately.
     */
    public static void setTextProperties(Context context, LinkedList<BorderStyle> properties) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(properties);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            putStringValue(context, "TextProperties", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getCustomerTextProperties, a missing entry returns null rather than an empty list.
     * Parse errors are not caught.
     */
    public static LinkedList<BorderStyle> getTextProperties(Context context) {
        Gson gson = new Gson();
        String json = getPreferences(context).getString("TextProperties", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<LinkedList<BorderStyle>>() {
        }.getType());
    }

    /**
     * A null size is ignored. The stored text comes from Size2.toString, and getSupportedUpperSize
     * expects it to contain "x".
     */
    public static void setSupportedUpperSize(Context context, Size2 videoSize) {
        if (videoSize == null) {
            return;
        }
        putStringValue(context, "SupportedUpperSize", videoSize.toString());
    }

    // Stored as "<width>x<height>"
    public static Size2 getSupportedUpperSize(Context context) {
        String s = getPreferences(context).getString("SupportedUpperSize", null);
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            // For example, "1920x1080" splits into ["1920", "1080"] and yields Size2(1920, 1080).
            // Fewer than two parts returns null, parts after the second are ignored, and a
            // non-numeric part makes parseInt throw, which is caught and returns null.
            String[] split = s.split("x");
            if (split.length < 2) {
                return null;
            }
            return new Size2(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        } catch (Throwable e) {
            return null;
        }
    }

    public static void setSaveHasPip(Context context, boolean hasPip) {
        putBooleanValue(context, "save_has_pip", hasPip);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean getSaveHasPip(Context context) {
        return getPreferences(context).getBoolean("save_has_pip", false);
    }

    public static void setSaveResolutionFps(Context context, String value) {
        putStringValue(context, "save_resolution_fps", value);
    }

    /**
     * Defaults to "" when nothing has been stored.
     */
    public static String getSaveResolutionFps(Context context) {
        return getPreferences(context).getString("save_resolution_fps", "");
    }

    /**
     * Falls back to -100 when no result has been written.
     */
    public static int getSaveVideoResult(Context context) {
        return getPreferences(context).getInt("saveVideoResult", -100);
    }

    public static void setSaveVideoResult(Context context, int result) {
        putIntValue(context, "saveVideoResult", result);
    }

    public static boolean hasMovedFiles(Context context) {
        // Returns the stored flag when the key exists and false when it is absent.
        if (getPreferences(context).contains("haveMoveFiles")) {
            return getPreferences(context).getBoolean("haveMoveFiles", false);
        }
        return false;
    }

    public static void setHaveMoveFiles(Context context, boolean have) {
        putBooleanValue(context, "haveMoveFiles", have);
    }

}
