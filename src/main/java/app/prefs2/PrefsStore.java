/*
 * Reads and writes settings in a SafePreferences store obtained from PrefsManager, with each key
 * produced by StringDecoder.decode at call time. Readers supply a fixed default for each setting.
 * Two float readers are gated by a boolean setting, and an indexed int reader falls back to
 * BitmapUtils.getSampleSize. Arrays, BorderStyle and AnimationParams are serialized to JSON
 * strings with Gson and written through putString. Their readers deserialize the stored text and
 * substitute fresh objects, or a {-1, -1} array, when nothing usable is stored. Every accessor
 * reopens the preferences through openPrefs, so the class holds no state of its own.
 */
package app.prefs2;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import com.jalralin.graphicproc.utils.BitmapUtils;
import com.jalralin.graphics.entity.AnimationParams;

import app.model2.BorderStyle;
import alrevia.ItemTextUtils;
import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import strings.StringDecoder;

/**
 * Thin wrapper around SafePreferences that stores these settings.
 */
class PrefsStore {

    /**
     * Every reader and writer here calls this, so the store is fetched from PrefsManager and its
     * name decoded again on each access.
     */
    public static SafePreferences openPrefs(Context ctx) {
        return PrefsManager.getPreferences(ctx, StringDecoder.decode("", ""));
    }

    // boolean
    public static boolean readBooleanSetting(Context ctx) { return openPrefs(ctx).getBoolean(StringDecoder.decode("", ""), false); }
    /**
     * Boolean writers all route through putBoolean; saveBoxedBoolean unboxes its Boolean at that
     * call, so a null argument throws NullPointerException.
     */
    public static void saveBooleanSetting(Context ctx, boolean v) { putBoolean(ctx, StringDecoder.decode("", ""), v); }
    public static void saveBooleanSettingL(Context ctx, boolean v) { putBoolean(ctx, StringDecoder.decode("", ""), v); }
    public static void saveBoxedBoolean(Context ctx, Boolean v) { putBoolean(ctx, StringDecoder.decode("", ""), v); }

    // int variants
    public static int readIntDefault2(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), 2); }
    /**
     * The int readers differ only in key and default; from readIntDefault2 down, the defaults are
     * 2, 2, 4096, -1, 0 and 0.
     */
    public static int readIntDefault2B(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), 2); }
    public static int readIntDefault4096(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), 4096); }
    public static int readIntNegOne(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), -1); }
    public static int readIntZeroC(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), 0); }
    public static int readIntDefaultZeroJ(Context ctx) { return openPrefs(ctx).getInt(StringDecoder.decode("", ""), 0); }

    /**
     * Each int writer stores v unchanged through putInt, with no range check.
     */
    public static void saveIntSettingE(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }
    public static void saveIntSettingI(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }
    public static void saveIntSettingY(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }
    public static void saveIntSettingW(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }
    public static void saveIntSettingA(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }
    public static void saveIntSettingB(Context ctx, int v) { putInt(ctx, StringDecoder.decode("", ""), v); }

    // float variants
    public static float readFloatIfEnabled(Context ctx) {
        // The boolean read by readBooleanSetting gates this value: when it is false, the float key
        // is not read at all and 0 is returned.
        boolean enabled = readBooleanSetting(ctx);
        if (!enabled) return 0f;
        return openPrefs(ctx).getFloat(StringDecoder.decode("", ""), 0f);
    }

    /**
     * Uses the same gate as readFloatIfEnabled, but both the disabled result and the unset default
     * are 1, so either case reads as 1.
     */
    public static float readFloatIfEnabledOne(Context ctx) {
        boolean enabled = readBooleanSetting(ctx);
        if (!enabled) return 1f;
        return openPrefs(ctx).getFloat(StringDecoder.decode("", ""), 1f);
    }

    public static float readFloatZeroF(Context ctx) {
        return openPrefs(ctx).getFloat(StringDecoder.decode("", ""), 0f);
    }

    // string
    public static String readStringSettingI(Context ctx) { return openPrefs(ctx).getString(StringDecoder.decode("", ""), ""); }
    /**
     * Unlike readStringSettingI, the fallback here is itself a decoded string rather than a
     * literal.
     */
    public static String readStringSettingQ(Context ctx) { return openPrefs(ctx).getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")); }
    public static void saveStringSettingJ(Context ctx, String s) { putString(ctx, StringDecoder.decode("", ""), s); }
    public static void saveStringSetting(Context ctx, String s) { putString(ctx, StringDecoder.decode("", ""), s); }

    // int[] json
    public static void saveIntArrayJson(Context ctx, int[] arr) {
        // Null or empty input returns without writing, so an earlier stored array survives.
        if (arr == null || arr.length == 0) return;
        try {
            // The TypeToken fixes the serialized type to int[]; for example, {3, 5} becomes the
            // text [3,5].
            String s = new com.google.gson.Gson().toJson(arr, new com.google.gson.reflect.TypeToken<int[]>(){}.getType());
            putString(ctx, StringDecoder.decode("", ""), s);
        }
        catch (Throwable th) { th.printStackTrace(); }
    }

    public static int[] readIntArrayJson(Context ctx) {
        SafePreferences prefs = openPrefs(ctx);
        // A missing key yields "", which Gson parses to a null array, so the call ends in the
        // fallback below.
        String s = prefs.getString(StringDecoder.decode("", ""), "");
        int[] arr = null;
        try {
            arr = new com.google.gson.Gson().fromJson(s, new com.google.gson.reflect.TypeToken<int[]>(){}.getType());
        } catch (Throwable th) { th.printStackTrace(); }
        // Malformed JSON, an empty array and an unset key all land here, so the result is never
        // null or empty; for example, a stored "[]" returns {-1, -1}.
        if (arr == null || arr.length == 0) {
            arr = new int[]{-1, -1};
        }
        return arr;
    }

    // Alignment
    public static void saveAlignment(Context ctx, Layout.Alignment a) {
        // A null alignment is ignored; otherwise the enum constant's name is stored, which
        // readAlignment parses back.
        if (a == null) return;
        putString(ctx, StringDecoder.decode("", ""), a.toString());
    }

    public static Layout.Alignment readAlignment(Context ctx) {
        String s = openPrefs(ctx).getString(StringDecoder.decode("", ""), Layout.Alignment.ALIGN_CENTER.toString());
        // valueOf throws IllegalArgumentException when the stored text is not an Alignment
        // constant name, and nothing here catches it.
        return Layout.Alignment.valueOf(s);
    }

    // BorderStyle JSON
    public static void saveTrackJson(Context ctx, BorderStyle tp) {
        try {
            // A null style is replaced by a default instance, so a value is still written unless
            // serialization fails.
            if (tp == null) tp = new BorderStyle();
            String s = new com.google.gson.Gson().toJson(tp);
            // An empty serialization never overwrites the stored value; any exception is printed
            // and the write is skipped.
            if (TextUtils.isEmpty(s)) return;
            putString(ctx, StringDecoder.decode("", ""), s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BorderStyle readTrackJson(Context ctx) {
        try {
            // With a null default, isEmpty treats an unset key like an empty one and falls through
            // to a new BorderStyle.
            String s = openPrefs(ctx).getString(StringDecoder.decode("", ""), null);
            if (!TextUtils.isEmpty(s)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                BorderStyle tp = gson.fromJson(s, BorderStyle.class);
                // A border colour of 0 is replaced with white; because 0 is also
                // Color.TRANSPARENT, a transparent border is never restored from storage.
                if (tp != null && tp.getBorderColor() == 0) {
                    tp.setBorderColor(Color.WHITE);
                }
                // For any label type other than -1, the saved padding is discarded and rebuilt
                // from ItemTextUtils.createPaddingArray for the current context.
                if (tp != null && tp.getLabelType() != -1) {
                    tp.setLabelPadding(ItemTextUtils.createPaddingArray(ctx));
                }
                return tp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the key is unset or empty, or when parsing or the fix-ups above throw.
        return new BorderStyle();
    }

    // AnimationParams JSON
    public static void saveEntityJson(Context ctx, AnimationParams p) {
        try {
            // Follows saveTrackJson: a null argument becomes a default AnimationParams, and
            // failures are only printed.
            if (p == null) p = new AnimationParams();
            String s = new com.google.gson.Gson().toJson(p);
            if (TextUtils.isEmpty(s)) return;
            putString(ctx, StringDecoder.decode("", ""), s);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static AnimationParams readEntityJson(Context ctx) {
        String s = openPrefs(ctx).getString(StringDecoder.decode("", ""), "");
        // An unset or empty value returns a new default instance.
        if (TextUtils.isEmpty(s)) return new AnimationParams();
        // Unlike readTrackJson, parse errors are not caught here and propagate to the caller.
        return new com.google.gson.Gson().fromJson(s, AnimationParams.class);
    }

    // Second entity slot (identical behavior to save/read entity json)
    public static void saveEntityJsonCopy(Context ctx, AnimationParams p) {
        try {
            if (p == null) p = new AnimationParams();
            String s = new com.google.gson.Gson().toJson(p);
            if (TextUtils.isEmpty(s)) return;
            putString(ctx, StringDecoder.decode("", ""), s);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Parses like readEntityJson: an empty value yields a new object, and Gson parse errors reach
     * the caller.
     */
    public static AnimationParams readEntityJsonCopy(Context ctx) {
        String s = openPrefs(ctx).getString(StringDecoder.decode("", ""), "");
        if (TextUtils.isEmpty(s)) return new AnimationParams();
        return new com.google.gson.Gson().fromJson(s, AnimationParams.class);
    }

    // Helpers to write prefs
    public static void putBoolean(Context ctx, String key, boolean v) {
        // Each write helper reopens the preferences and delegates to SafePreferences, which
        // handles persisting the value.
        openPrefs(ctx).putBoolean(key, v);
    }
    public static void putInt(Context ctx, String key, int v) {
        openPrefs(ctx).putInt(key, v);
    }
    public static void putString(Context ctx, String key, String v) {
        openPrefs(ctx).putString(key, v);
    }

    // Int stored under a key suffixed with the given index
    public static int readIntKeyed(Context ctx, int key) {
        // The key is the decoded prefix followed by the decimal digits of the index, so index 3
        // appends "3". An unset entry defaults to BitmapUtils.getSampleSize of that same index, so
        // the fallback changes with the index.
        return openPrefs(ctx).getInt(StringDecoder.decode("", "") + key, BitmapUtils.getSampleSize(key));
    }
}
