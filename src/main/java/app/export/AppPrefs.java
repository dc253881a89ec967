/*
 * Static accessors keep editor settings, flags, paths and small serialized objects in the
 * preference store that getPrefs returns. Each getter reads with a fixed fallback value, so a key
 * that was never written yields that fallback. Setters go through the private put helpers, which
 * write directly to the same store. Lists, points, configs, profiles and int arrays are turned
 * into JSON text with Gson before storage, and reads parse them back with a TypeToken. A few
 * methods delegate to PrefsFacade or AppPreferences instead, so those values are handled outside
 * the put helpers. The class holds no state of its own, and every call fetches the store again
 * from the Context it is given.
 */
package app.export;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.jalralin.instashot.entity.VideoEditParams;
import com.jalralin.instashot.videoengine.VideoProject;
import com.google.gson.Gson;
import com.jalralin.instashot.InstashotApplication;
import config.UserConfig;
import geometry.IntSize;
import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import app.prefs2.PrefsFacade;
import app.settings.AppPreferences;
import strings.StringDecoder;
import app.model2.BorderStyle;
import com.google.gson.reflect.TypeToken;
import app.util2.AppUtils;
import app.util2.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;

public class AppPrefs {
    /**
     * Public key used by both getPrimaryIndex and setLastIndex, so a value written by setLastIndex
     * is what getPrimaryIndex returns.
     */
    public static final String preferenceKey = StringDecoder.decode("", "");

    /**
     * The fallback of -1 lets a caller tell that no time has been stored, because 0 would be a
     * real stored value.
     */
    public static long getLastUpdateTime(Context context) {
        return getPrefs(context).getLong(StringDecoder.decode("", ""), -1L);
    }

    public static boolean isFirstLaunchDone(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setLayerCount(Context context, int count) {
        putInt(context, StringDecoder.decode("", ""), count);
    }

    public static long getTimeStamp(Context context) {
        return getPrefs(context).getLong(StringDecoder.decode("", ""), 0L);
    }

    public static boolean isVideoLooping(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setTimeStamp(Context context, long timeStamp) {
        putLong(context, StringDecoder.decode("", ""), timeStamp);
    }

    public static int getScaleMode(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 1);
    }

    public static boolean isDebugEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setInstallTime(Context context, long time) {
        putLong(context, StringDecoder.decode("", ""), time);
    }

    /**
     * 4096 is returned whenever the key is absent from the store.
     */
    public static int getBitrate(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 4096);
    }

    public static boolean isTutorialShown(Context context) {
        // Unlike most boolean getters here, the fallback is true, so this reads as shown until
        // false is written.
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setVersionCode(Context context, int code) {
        putInt(context, StringDecoder.decode("", ""), code);
    }

    public static int getMaxBitrate(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 4096);
    }

    public static boolean isNotificationEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setCount(Context context, int count) {
        putInt(context, StringDecoder.decode("", ""), count);
    }

    public static int getSortOrder(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static boolean isWelcomeShown(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setLanguageIndex(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static int getProgress(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static boolean isGuideShown(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setPosition(Context context, int pos) {
        putInt(context, StringDecoder.decode("", ""), pos);
    }

    /**
     * Reads the raw caller key with no prefix and a true fallback. Any key never passed to
     * disableFlag reads as enabled, and enableFlag and disableFlag write to that same raw key.
     */
    public static boolean isKeyEnabled(Context context, String key) {
        return getPrefs(context).getBoolean(key, true);
    }

    public static boolean isPreviewOnly(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setTheme(Context context, int theme) {
        putInt(context, StringDecoder.decode("", ""), theme);
    }

    public static int getLastPosition(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    public static boolean isHintEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setPremiumFlag(Context context, boolean isPremium) {
        putBoolean(context, StringDecoder.decode("", ""), isPremium);
    }

    public static int getCropMode(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    /**
     * Private write helper. Every boolean setter that calls it writes into the store from
     * getPrefs, so changing getPrefs moves all of them together.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).putBoolean(key, value);
    }

    public static void setSoundEnabled(Context context, boolean isOn) {
        putBoolean(context, StringDecoder.decode("", ""), isOn);
    }

    public static int getSelectedIndex(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    private static void putFloat(Context context, String key, float value) {
        getPrefs(context).putFloat(key, value);
    }

    public static void setSelectedTabIndex(Context context, int pos) {
        putInt(context, StringDecoder.decode("", ""), pos);
    }

    // Returns the stored path only while it still exists, otherwise an empty string
    public static String getLastSavePath(Context context) {
        // Checking contains first means that when nothing was ever stored, the null default of
        // getString never reaches FileUtils.fileExists.
        if (getPrefs(context).contains(StringDecoder.decode("", ""))) {
            String filePath = getPrefs(context).getString(StringDecoder.decode("", ""), null);
            if (FileUtils.fileExists(filePath)) {
                return filePath;
            }
        }

        return "";
    }

    private static void putInt(Context context, String key, int value) {
        getPrefs(context).putInt(key, value);
    }

    public static void setScaleMode(Context context, int scaleMode) {
        putInt(context, StringDecoder.decode("", ""), scaleMode);
    }

    /**
     * A missing or empty value gives a new mutable list that callers may add to. Malformed stored
     * text is not caught here, so the Gson parse exception reaches the caller; addRecentItem
     * catches it.
     */
    public static ArrayList<String> getRecentList(Context context) {
        String json;
        json = getPrefs(context).getString(StringDecoder.decode("", ""), "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        // The anonymous TypeToken subclass keeps ArrayList<String> available at runtime, which a
        // plain class literal cannot do because of generic erasure.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    private static void putLong(Context context, String key, long value) {
        getPrefs(context).putLong(key, value);
    }

    public static void setRecentEnabled(Context context, boolean value) {
        putBoolean(context, StringDecoder.decode("", ""), value);
    }

    public static int getLastPreset(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    /**
     * String write helper used by every method here that saves JSON. A null value is passed on
     * unchanged, and SafePreferences decides what a null means.
     */
    private static void putString(Context context, String key, String value) {
        getPrefs(context).putString(key, value);
    }

    /**
     * The key is the decoded prefix followed by the suffix, so each suffix gets its own int entry.
     */
    public static void setIntForKey(Context context, String suffix, int value) {
        putInt(context, StringDecoder.decode("", "") + suffix, value);
    }

    public static int getMaxHeight(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 1080);
    }

    public static void setAutoPlay(Context context, boolean autoPlay) {
        putBoolean(context, StringDecoder.decode("", ""), autoPlay);
    }

    // Moves the item to the front of the stored recent list
    public static void addRecentItem(Context context, String item) {
        ArrayList<String> cache;
        try {
            // An empty or null item returns at once and leaves the stored list unchanged.
            if (TextUtils.isEmpty(item)) {
                return;
            }

            // Removing before inserting keeps each item once. For a stored list [b, a], adding a
            // gives [b] after remove and [a, b] after the insert at index 0. remove drops only the
            // first equal entry, and nothing trims the list, so each new item makes it one longer.
            cache = getRecentList(context);
            cache.remove(item);
            cache.add(0, item);
            // The whole list is written back as one JSON array string. Any exception before
            // putString is printed, and the stored list then stays as it was.
            String json = (new Gson()).toJson(cache);
            putString(context, StringDecoder.decode("", ""), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getSavedIndex(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    /**
     * Writes through getPrefs directly instead of the putBoolean helper. The effect is the same
     * store and the same kind of write.
     */
    public static void setCrashReportingEnabled(Context context, boolean isEnabled) {
        getPrefs(context).putBoolean(StringDecoder.decode("", ""), isEnabled);
    }

    public static void setOffset(Context context, int offset) {
        putInt(context, StringDecoder.decode("", ""), offset);
    }

    public static String getSearchQuery(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static void setSortOrder(Context context, int order) {
        putInt(context, StringDecoder.decode("", ""), order);
    }

    public static void enableNightMode(Context context, boolean isNightMode) {
        putBoolean(context, StringDecoder.decode("", ""), isNightMode);
    }

    public static boolean isLegacyMode(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    /**
     * A null size returns without clearing the stored value. The stored text is IntSize.toString,
     * and getResolution can only read it back if that text puts the separator getResolution splits
     * on between width and height.
     */
    public static void setResolution(Context context, IntSize intSize) {
        if (null == intSize) {
            return;
        }

        putString(context, StringDecoder.decode("", ""), intSize.toString());
    }

    public static void setProgress(Context context, int progress) {
        putInt(context, StringDecoder.decode("", ""), progress);
    }

    public static VideoProject getSavedMediaInfo(Context context) {
        // The raw string, or null when nothing is stored, goes with the context to
        // VideoProject.fromJson. How a null is handled is up to that method.
        return VideoProject.fromJson(context, getPrefs(context).getString(StringDecoder.decode("", ""), null));
    }

    public static void setUserConfig(Context context, UserConfig userConfig) {
        // A null context returns before the store is touched, because getPrefs needs it.
        if (context == null) {
            return;
        }

        try {
            String json;

            if (userConfig != null) {
                json = new Gson().toJson(userConfig);
                // If Gson produces empty text, the method returns without writing, and the earlier
                // config stays in place.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
            } else {
                // A null config sends null to putString instead of skipping the write.
                json = null;
            }

            putString(context, StringDecoder.decode("", ""), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setName(Context context, String name) {
        putString(context, StringDecoder.decode("", ""), name);
    }

    // Falls back to the base directory when the stored path no longer exists
    public static String getDefaultPath(Context context) {
        if (getPrefs(context).contains(StringDecoder.decode("", ""))) {
            String filePath = getPrefs(context).getString(StringDecoder.decode("", ""), null);
            if (FileUtils.fileExists(filePath)) {
                return filePath;
            }
        }

        // AppUtils.getBaseDir is the result both when the key is missing and when the stored path
        // no longer exists.
        return AppUtils.getBaseDir(context);
    }

    /**
     * The point is keyed by the class's fully qualified name rather than a decoded key, which
     * gives one saved point per class. All three arguments must be non-null or nothing is written.
     * For example, Point(10, 20) is stored as Gson's JSON object holding its x and y fields.
     */
    public static void setClassPoint(Context context, Class<?> mClass, Point point) {
        if (context != null && mClass != null && point != null) {
            try {
                String json = new Gson().toJson(point);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                putString(context, mClass.getName(), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setHide(Context context, boolean shouldHide) {
        putBoolean(context, StringDecoder.decode("", ""), shouldHide);
    }

    public static String getName(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), "");
    }

    /**
     * Goes through PrefsFacade instead of the put helpers, passing the boxed value unchanged.
     */
    public static void setSharedFlag(Context context, Boolean value) {
        PrefsFacade.saveBoxedBoolean(context, value);
    }

    public static void setCropEnabled(Context context, boolean enabled) {
        putBoolean(context, StringDecoder.decode("", ""), enabled);
    }

    /**
     * Reads preferenceKey with a -1 fallback, so it returns whatever setLastIndex last wrote
     * there.
     */
    public static int getPrimaryIndex(Context context) {
        return getPrefs(context).getInt(preferenceKey, -1);
    }

    public static void setCropMode(Context context, int mode) {
        putInt(context, StringDecoder.decode("", ""), mode);
    }

    public static void setMediaInfo(Context context, VideoProject mediaInfo) {
        // A null project writes a null string. Otherwise VideoProject.toJson builds the text, and
        // it needs the context as well as the project.
        putString(context, StringDecoder.decode("", ""), mediaInfo == null ? null : VideoProject.toJson(context, mediaInfo));
    }

    public static String getFilterName(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    /**
     * The whole list is serialized in order. Empty JSON output skips the write, and an exception
     * is printed rather than thrown.
     */
    public static void setFavorites(Context context, LinkedList<BorderStyle> favorites) {
        try {
            String json = new Gson().toJson(favorites);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            putString(context, StringDecoder.decode("", ""), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDisplayName(Context context, String name) {
        putString(context, StringDecoder.decode("", ""), name);
    }

    public static String getLastTemplateName(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static void setCompressEnabled(Context context, boolean enabled) {
        putBoolean(context, StringDecoder.decode("", ""), enabled);
    }

    public static void setThemeName(Context context, String name) {
        putString(context, StringDecoder.decode("", ""), name);
    }

    public static String getThemeName(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    public static void setMuted(Context context, boolean muted) {
        putBoolean(context, StringDecoder.decode("", ""), muted);
    }

    public static void setLastIndex(Context context, int count) {
        // Writes under preferenceKey, the same key getPrimaryIndex reads.
        putInt(context, preferenceKey, count);
    }

    public static String getLocale(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    }

    /**
     * Follows the same path as setFavorites: empty JSON output is skipped and exceptions are only
     * printed.
     */
    public static void setHistory(Context context, LinkedList<BorderStyle> properties) {
        try {
            String json = new Gson().toJson(properties);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            putString(context, StringDecoder.decode("", ""), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFirstLaunchDone(Context context, boolean done) {
        putBoolean(context, StringDecoder.decode("", ""), done);
    }

    public static boolean isRemember(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    // Shared preference store backing all settings in this class
    public static SafePreferences getPrefs(Context context) {
        // PrefsManager is asked again on every call with the same decoder call for the name;
        // nothing is cached in this class.
        return PrefsManager.getPreferences(context, StringDecoder.decode("", ""));
    }

    public static void setProjectName(Context context, String name) {
        putString(context, StringDecoder.decode("", ""), name);
    }

    public static void setLocale(Context context, String language) {
        putString(context, StringDecoder.decode("", ""), language);
    }

    /**
     * Counterpart of enableFlag. It writes false under the raw caller key, so isKeyEnabled then
     * returns false instead of its true fallback.
     */
    public static void disableFlag(Context context, String key) {
        putBoolean(context, key, false);
    }

    /**
     * Returns null in three cases: no text stored, empty text, or any Throwable during parsing.
     * Callers must therefore treat null as either never saved or unreadable.
     */
    public static VideoEditParams getProfile(Context context) {
        try {
            String json = getPrefs(context).getString(StringDecoder.decode("", ""), null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Type type = new TypeToken<VideoEditParams>() {}.getType();
            return (VideoEditParams) new Gson().fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setDefaultPath(Context context, String path) {
        putString(context, StringDecoder.decode("", ""), path);
    }

    public static void setSubtitle(Context context, String subtitle) {
        putString(context, StringDecoder.decode("", ""), subtitle);
    }

    public static void enableFlag(Context context, String key) {
        putBoolean(context, key, true);
    }

    public static String getDisplayName(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), "");
    }

    public static void setSearchQuery(Context context, String searchKey) {
        putString(context, StringDecoder.decode("", ""), searchKey);
    }

    public static void setTutorialShown(Context context, boolean isShow) {
        getPrefs(context).putBoolean(StringDecoder.decode("", ""), isShow);
    }

    /**
     * Returns null when nothing is stored or when the stored text is empty. Otherwise the text is
     * split into parts, the first two become width and height, and any further parts are ignored.
     */
    public static IntSize getResolution(Context context) {
        String data = getPrefs(context).getString(StringDecoder.decode("", ""), null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            String[] dimensions = data.split(StringDecoder.decode("", ""));
            // Text without the separator splits into a single part, which gives null instead of an
            // index error.
            if (dimensions.length < 2) {
                return null;
            }
            // Integer.parseInt throws NumberFormatException for text that is not a number or does
            // not fit in an int, and the catch below turns that into null.
            return new IntSize(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * A missing value is read as empty text. A parse failure, a null result or an empty array all
     * fall back to {-1, -1}. A stored one-element array is returned as it is, so callers cannot
     * assume two elements.
     */
    public static int[] getSizeArray(Context context) {
        int[] value;
        String json;
        json = getPrefs(context).getString(StringDecoder.decode("", ""), "");
        try {
            Type type = new TypeToken<int[]>() {}.getType();
            value = new Gson().fromJson(json, type);
        } catch (Throwable e) {
            e.printStackTrace();
            value = null;
        }

        if (value != null && value.length != 0) {
            return value;
        }
        return new int[]{-1, -1};
    }

    public static void setFilterName(Context context, String keyword) {
        putString(context, StringDecoder.decode("", ""), keyword);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        getPrefs(context).putBoolean(StringDecoder.decode("", ""), enabled);
    }

    /**
     * Same shape as getProfile, except that only Exception is caught; an Error raised during
     * parsing would still propagate.
     */
    public static UserConfig getUserConfig(Context context) {
        try {
            String json = getPrefs(context).getString(StringDecoder.decode("", ""), null);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Type type = new TypeToken<UserConfig>() {}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getRetryCount(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 3);
    }

    public static void setRotation(Context context, int rotation) {
        putInt(context, StringDecoder.decode("", ""), rotation);
    }

    public static void setIsVideoLooping(Context context, boolean isLooping) {
        putBoolean(context, StringDecoder.decode("", ""), isLooping);
    }

    /**
     * A missing or empty entry returns a new Point(0, 0), as does any exception. A null mClass
     * fails inside getName and is caught the same way.
     */
    public static Point getClassPoint(Context context, Class<?> mClass) {
        try {
            String json = getPrefs(context).getString(mClass.getName(), null);
            if (TextUtils.isEmpty(json)) {
                return new Point(0, 0);
            }
            Type type = new TypeToken<Point>() {}.getType();
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return new Point(0, 0);
        }
    }

    public static int getOffset(Context context) {
        // The fallback is -100, so a stored 0 or -1 stays distinct from the missing case.
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -100);
    }

    public static void enableDebug(Context context, boolean isDebugMode) {
        putBoolean(context, StringDecoder.decode("", ""), isDebugMode);
    }

    /**
     * A null profile stores an empty string. A reader that checks TextUtils.isEmpty, as getProfile
     * does, treats that as missing and returns null.
     */
    public static void setProfile(Context context, VideoEditParams profile) {
        try {
            String json = "";
            if (null != profile) {
                Type type = new TypeToken<VideoEditParams>() {}.getType();
                // The explicit type makes Gson serialize the profile as VideoEditParams rather
                // than by its runtime class.
                json = new Gson().toJson(profile, type);
            }
            putString(context, StringDecoder.decode("", ""), json);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static int getRotation(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static String getSubtitle(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), "");
    }

    public static void setWelcomeFlag(Context context, boolean isShow) {
        putBoolean(context, StringDecoder.decode("", ""), isShow);
    }

    public static void setLastFilePath(Context context, String filePath) {
        putString(context, StringDecoder.decode("", ""), filePath);
    }

    /**
     * Returns a new empty list when the text is missing or empty. Malformed JSON is not caught and
     * reaches the caller.
     */
    public static LinkedList<BorderStyle> getFavorites(Context context) {
        String json = getPrefs(context).getString(StringDecoder.decode("", ""), "");
        if (TextUtils.isEmpty(json)) {
            return new LinkedList<>();
        }

        Type type = new TypeToken<LinkedList<BorderStyle>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    public static int getQuality(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 1);
    }

    public static void setGuideShown(Context context, boolean isShow) {
        putBoolean(context, StringDecoder.decode("", ""), isShow);
    }

    /**
     * A null or empty array is ignored, so the previous value survives. For {720, 1280} the stored
     * text is the Gson array [720,1280].
     */
    public static void setSizeArray(Context context, int[] value) {
        if (value != null && value.length != 0) {
            try {
                Type type = new TypeToken<int[]>() {}.getType();
                String json = new Gson().toJson(value, type);
                putString(context, StringDecoder.decode("", ""), json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike getFavorites, this returns null for missing or empty text. getHistoryList wraps it
     * with an empty-list fallback.
     */
    public static LinkedList<BorderStyle> getHistoryOrNull(Context context) {
        String json = getPrefs(context).getString(StringDecoder.decode("", ""), "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Type type = new TypeToken<LinkedList<BorderStyle>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * The key is the decoded prefix plus the suffix, and a null fallback marks an entry that was
     * never written.
     */
    public static String getStringWithSuffix(Context context, String suffix) {
        return getPrefs(context).getString(StringDecoder.decode("", "") + suffix, null);
    }

    public static void setPreviewOnly(Context context, boolean isPreview) {
        putBoolean(context, StringDecoder.decode("", ""), isPreview);
    }

    public static void setSelectedIndex(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static String getLastFilePath(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static float getSpeed(Context context) {
        return getPrefs(context).getFloat(StringDecoder.decode("", ""), 1.0F);
    }

    public static void setLegacyMode(Context context, boolean isEnabled) {
        putBoolean(context, StringDecoder.decode("", ""), isEnabled);
    }

    public static void setQuality(Context context, int quality) {
        putInt(context, StringDecoder.decode("", ""), quality);
    }

    public static String getLastSearch(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static int getSelectedTab(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static void setLastSearch(Context context, String lastSearch) {
        putString(context, StringDecoder.decode("", ""), lastSearch);
    }

    public static void setLastSaveDate(Context context, String dateText) {
        putString(context, StringDecoder.decode("", ""), dateText);
    }

    public static int getFpsLimit(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 30);
    }

    public static long getInstallTime(Context context) {
        return getPrefs(context).getLong(StringDecoder.decode("", ""), 0L);
    }

    /**
     * Delegates to PrefsFacade, so the array is not written through the put helpers of this class.
     */
    public static void setSharedValues(Context context, int[] values) {
        PrefsFacade.saveIntArray(context, values);
    }

    public static void setLastPreset(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static String getBackupPath(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), "");
    }

    public static long getDownloadId(Context context) {
        return getPrefs(context).getLong(StringDecoder.decode("", ""), -1L);
    }

    public static void setLabel(Context context, String label) {
        // PrefsFacade.storeString takes only the context and the label, so the key used is decided
        // there.
        PrefsFacade.storeString(context, label);
    }

    public static void setKeyValue(Context context, String key, String value) {
        putString(context, StringDecoder.decode("", "") + key, value);
    }

    /**
     * The contains check and the false fallback agree: an absent key reads false either way, so
     * the result equals a plain getBoolean with false.
     */
    public static boolean isAppLockEnabled(Context context) {
        return getPrefs(context).contains(StringDecoder.decode("", ""))
                ? getPrefs(context).getBoolean(StringDecoder.decode("", ""), false) : false;
    }

    public static String getLastCamera(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static void setBackgroundColor(Context context, int color) {
        putInt(context, StringDecoder.decode("", ""), color);
    }

    public static void setScale(Context context, float scale) {
        putFloat(context, StringDecoder.decode("", ""), scale);
    }

    public static String getLastSaveDate(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static int getTrackIndex(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    public static void setBackupPath(Context context, String backupPath) {
        putString(context, StringDecoder.decode("", ""), backupPath);
    }

    public static void setSavedIndex(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static String getLastSelection(Context context) {
        return getPrefs(context).getString(StringDecoder.decode("", ""), null);
    }

    public static boolean isLoopEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setVolume(Context context, float volume) {
        putFloat(context, StringDecoder.decode("", ""), volume);
    }

    public static void setDuration(Context context, long duration) {
        putLong(context, StringDecoder.decode("", ""), duration);
    }

    public static boolean isAudioEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static boolean isSubscribed(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setRemember(Context context, boolean isCheck) {
        putBoolean(context, StringDecoder.decode("", ""), isCheck);
    }

    public static void setDownloadId(Context context, long downloadId) {
        putLong(context, StringDecoder.decode("", ""), downloadId);
    }

    public static boolean isShadowEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static boolean isPreviewEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void enableAppLock(Context context, boolean isEnabled) {
        putBoolean(context, StringDecoder.decode("", ""), isEnabled);
    }

    public static void setLastSelection(Context context, String selection) {
        putString(context, StringDecoder.decode("", ""), selection);
    }

    public static int getFaceDetectIndex(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    public static boolean isLabeled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setAdsRemoved(Context context, boolean isRemoved) {
        putBoolean(context, StringDecoder.decode("", ""), isRemoved);
    }

    public static void setTrackIndex(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static boolean isHDEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static boolean isSyncEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setPresetIndex(Context context, int index) {
        putInt(context, StringDecoder.decode("", ""), index);
    }

    public static int getMaxCount(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    public static boolean isAnimationEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setBitrate(Context context, int bitrate) {
        putInt(context, StringDecoder.decode("", ""), bitrate);
    }

    public static int getCount(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static boolean isGridEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setOpacity(Context context, int opacity) {
        putInt(context, StringDecoder.decode("", ""), opacity);
    }

    /**
     * The int index is appended in decimal, so index 3 gives the prefix followed by 3. Each index
     * has its own entry, with 0 as the fallback.
     */
    public static int getIndexedInt(Context context, int index) {
        return getPrefs(context).getInt(StringDecoder.decode("", "") + index, 0);
    }

    public static boolean isDarkModeEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setMaxSize(Context context, int maxSize) {
        putInt(context, StringDecoder.decode("", ""), maxSize);
    }

    public static int getFilterIndex(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static boolean isAdFree(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    /**
     * The key is built the same way as in getIndexedInt, with the prefix and the decimal index.
     * Each index writes its own entry, so a negative index such as -1 also forms a separate key.
     */
    public static void setIndexedPair(Context context, int index, int value) {
        putInt(context, StringDecoder.decode("", "") + index, value);
    }

    public static int getIndexedCount(Context context, int index) {
        return getPrefs(context).getInt(StringDecoder.decode("", "") + index, 0);
    }

    public static boolean isCameraLocked(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setBitDepth(Context context, int bitDepth) {
        putInt(context, StringDecoder.decode("", ""), bitDepth);
    }

    public static int getVersionNumber(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), -1);
    }

    public static boolean isDownloadOnWifi(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static void setIndexedValue(Context context, int index, int value) {
        putInt(context, StringDecoder.decode("", "") + index, value);
    }

    /**
     * Uses the application context from InstashotApplication instead of a caller's, so it can be
     * called without a Context. The key is the caller's raw string.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs(InstashotApplication.getAppContext()).getBoolean(key, defValue);
    }

    /**
     * Delegates to AppPreferences.setDraftPath, so the path is saved there and not through
     * putString.
     */
    public static void setCachePath(Context context, String path) {
        AppPreferences.setDraftPath(context, path);
    }

    /**
     * Reads AppPreferences.getDraftPath rather than this store; setCachePath writes through
     * AppPreferences.setDraftPath.
     */
    public static String getDeviceId(Context context) {
        return AppPreferences.getDraftPath(context);
    }

    public static void setDraftName(Context context, String json) {
        // Writes the literal key draftItems, which getAccountId reads back with a null fallback.
        putString(context, "draftItems", json);
    }

    public static String getAccountId(Context context) {
        return getPrefs(context).getString("draftItems", null);
    }

    public static String getAuthToken(Context context) {
        return getPrefs(context).getString("draftState", null);
    }

    /**
     * Reads the literal key draftPath from this store, which is separate from the AppPreferences
     * calls in setCachePath and getDeviceId.
     */
    public static String getDraftPath(Context context) {
        return getPrefs(context).getString("draftPath", null);
    }

    /**
     * Never returns null for a missing history, because a new empty list replaces it. Malformed
     * JSON still throws from getHistoryOrNull.
     */
    public static LinkedList<BorderStyle> getHistoryList(Context context) {
        LinkedList<BorderStyle> list = getHistoryOrNull(context);
        return list != null ? list : new LinkedList<>();
    }

    public static String getLanguageTag(Context context) {
        return getPrefs(context).getString("internalCacheDir", null);
    }

    public static String getMaterialFolder(Context context) {
        return getPrefs(context).getString("materialFolder", "");
    }

    public static void setMaterialItemsJson(Context context, String json) {
        // setMaterialItemsJson and getMaterialItemsJson share the literal key materialItems. The
        // text is stored as given, with no Gson step.
        putString(context, "materialItems", json);
    }

    public static String getMaterialItemsJson(Context context) {
        return getPrefs(context).getString("materialItems", null);
    }

    public static int getMaxSize(Context context) {
        return getPrefs(context).getInt(StringDecoder.decode("", ""), 0);
    }

    public static boolean hasPendingRecord(Context context) {
        return getPrefs(context).getBoolean("pendingRecord", false);
    }

    public static boolean isOnboardingDone(Context context) {
        return getPrefs(context).getBoolean("onboardingDone", false);
    }

    public static boolean isAdsRemoved(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), false);
    }

    public static boolean isSoundEnabled(Context context) {
        return getPrefs(context).getBoolean(StringDecoder.decode("", ""), true);
    }

    public static void setGridEnabled(Context context, boolean enabled) {
        putBoolean(context, StringDecoder.decode("", ""), enabled);
    }

    public static boolean isCropLocked(Context context) {
        return getPrefs(context).getBoolean("cropLocked", false);
    }

    public static void setDebugEnabled(Context context, boolean enabled) {
        // setDebugEnabled and isDebugMode share the literal key debugMode, with false as the read
        // fallback.
        putBoolean(context, "debugMode", enabled);
    }

    public static boolean isDebugMode(Context context) {
        return getPrefs(context).getBoolean("debugMode", false);
    }

    public static void setAvatarUrl(Context context, String url) {
        putString(context, "avatarUrl", url);
    }

    public static boolean isFaceDetectEnabled(Context context) {
        return getPrefs(context).getBoolean("faceDetect", false);
    }

    public static boolean isRatingPrompted(Context context) {
        return getPrefs(context).getBoolean("ratingPrompted", false);
    }

    public static void setAppVersion(Context context, String path) {
        // Stores the given string under the literal key backgroundPath.
        putString(context, "backgroundPath", path);
    }

    public static void setClipTask(Context context, String serializedTask) {
        putString(context, "clipTask", serializedTask);
    }

    public static void setItemCountForVideoGc(Context context, int count) {
        // Delegates to AppPreferences, so the count is not written through the put helpers here.
        AppPreferences.setItemCountForVideoGc(context, count);
    }

    public static void setFontName(Context context, String glVendor) {
        // Stores the given string under the literal key glVendor.
        putString(context, "glVendor", glVendor);
    }

    public static void setFrameRate(Context context, int maxTextureSize) {
        // Stores the int under the literal key maxTextureSize.
        putInt(context, "maxTextureSize", maxTextureSize);
    }

    public static void setHdEnabled(Context context, boolean enabled) {
        putBoolean(context, "hdEnabled", enabled);
    }

    public static void setNotifyFlag(Context context, boolean enabled) {
        putBoolean(context, "notifyFlag", enabled);
    }

    public static void setOverlayEnabled(Context context, boolean enabled) {
        putBoolean(context, "overlayEnabled", enabled);
    }

    public static void setPresetName(Context context, String directory) {
        // Stores the given string under the literal key recentDirectory.
        putString(context, "recentDirectory", directory);
    }

    public static void setSampleRate(Context context, int value) {
        putInt(context, "sampleRate", value);
    }

    public static void setShowGuide(Context context, boolean show) {
        putBoolean(context, "showGuide", show);
    }

    public static void setShowWatermark(Context context, boolean show) {
        putBoolean(context, "showWatermark", show);
    }

    public static void setVolumeLevel(Context context, float volume) {
        // Saves a float under the literal key volumeLevel through putFloat, the same helper
        // setScale and setVolume use.
        putFloat(context, "volumeLevel", volume);
    }
}
