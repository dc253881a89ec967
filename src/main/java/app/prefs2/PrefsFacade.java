/*
 * Gives callers a public static entry point to the package-private PrefsStore by forwarding each
 * call to a matching store method. Most methods pass values straight through. storeTrackInfo first
 * clears the shadow colour of a BorderStyle that has no shadow. The GL-version pair reads and
 * writes the literal "gl_version" key directly on the opened preferences. createEntity only
 * constructs a new AnimationParams and writes nothing.
 */
package app.prefs2;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;

import com.jalralin.graphics.entity.AnimationParams;

import app.model2.BorderStyle;

/**
 * Static facade over {@link PrefsStore}.
 */
public class PrefsFacade {

    // boolean
    public static void storeBooleanAlt(Context ctx, boolean v) { PrefsStore.saveBooleanSettingL(ctx, v); }
    /**
     * storeBoolean and storeBooleanAlt reach different PrefsStore writers, each with its own key
     * expression; PrefsDefaults calls both with false.
     */
    public static void storeBoolean(Context ctx, boolean v) { PrefsStore.saveBooleanSetting(ctx, v); }

    // int
    public static void storeInt(Context ctx, int v) { PrefsStore.saveIntSettingE(ctx, v); }
    /**
     * readInt and readInt2 both default to 2 when unset, but they go through different PrefsStore
     * readers, so keep each pairing intact when renaming.
     */
    public static int readInt(Context ctx) { return PrefsStore.readIntDefault2B(ctx); }
    public static int readInt2(Context ctx) { return PrefsStore.readIntDefault2(ctx); }
    public static int readIntDefault4096(Context ctx) { return PrefsStore.readIntDefault4096(ctx); }
    /**
     * Returns -1 when the setting has never been stored, so callers can tell an unset value from a
     * stored zero.
     */
    public static int readIntNegOne(Context ctx) { return PrefsStore.readIntNegOne(ctx); }
    public static int readIntZero(Context ctx) { return PrefsStore.readIntZeroC(ctx); }
    public static int readIntDefaultZero(Context ctx) { return PrefsStore.readIntDefaultZeroJ(ctx); }
    public static void storeIntAlt(Context ctx, int v) { PrefsStore.saveIntSettingI(ctx, v); }
    /**
     * Defaults to 0 when unset; setGlVersion writes the same literal key, so the two stay paired.
     */
    public static int getGlVersion(Context ctx) { return PrefsStore.openPrefs(ctx).getInt("gl_version", 0); }
    public static void setGlVersion(Context ctx, int v) { PrefsStore.putInt(ctx, "gl_version", v); }
    /**
     * The index is appended to a stored key name, and the default for an unset entry is derived
     * from the index in PrefsStore.readIntKeyed.
     */
    public static int readIntFromKey(Context ctx, int key) {
        return PrefsStore.readIntKeyed(ctx, key);
    }
    public static void saveIntSetting(Context ctx, int v) { PrefsStore.saveIntSettingW(ctx, v); }
    public static void saveBoxedBoolean(Context ctx, Boolean v) { PrefsStore.saveBoxedBoolean(ctx, v); }
    public static void saveIntSettingU(Context ctx, int v) { PrefsStore.saveIntSettingY(ctx, v); }
    public static void saveIntSettingAlt(Context ctx, int v) { PrefsStore.saveIntSettingA(ctx, v); }
    public static void saveIntSettingExtra(Context ctx, int v) { PrefsStore.saveIntSettingB(ctx, v); }

    // float
    public static float readFloat(Context ctx) { return PrefsStore.readFloatIfEnabled(ctx); }
    public static float readFloat2(Context ctx) { return PrefsStore.readFloatIfEnabledOne(ctx); }
    public static float readFloatZero(Context ctx) { return PrefsStore.readFloatZeroF(ctx); }

    // int[] json
    public static void saveIntArray(Context ctx, int[] arr) { PrefsStore.saveIntArrayJson(ctx, arr); }
    /**
     * Never returns null or an empty array; it falls back to {-1, -1} when nothing usable is
     * stored.
     */
    public static int[] readIntArray(Context ctx) { return PrefsStore.readIntArrayJson(ctx); }

    // string
    public static void saveStringSettingY(Context ctx, String s) { PrefsStore.saveStringSetting(ctx, s); }
    public static void storeString(Context ctx, String s) { PrefsStore.saveStringSettingJ(ctx, s); }
    public static String readString(Context ctx) { return PrefsStore.readStringSettingI(ctx); }
    public static String readStringSetting(Context ctx) { return PrefsStore.readStringSettingQ(ctx); }

    // Layout.Alignment
    public static void storeAlignment(Context ctx, Layout.Alignment a) { PrefsStore.saveAlignment(ctx, a); }
    /**
     * Defaults to ALIGN_CENTER when unset.
     */
    public static Layout.Alignment readAlignment(Context ctx) { return PrefsStore.readAlignment(ctx); }

    // BorderStyle JSON
    public static void storeTrackInfo(Context ctx, BorderStyle tp) {
        // Clear the shadow colour before saving when the shadow is off
        if (tp != null && !tp.hasShadow()) {
            // This mutates the caller's own BorderStyle object, so the transparent shadow colour
            // remains on it after the call returns.
            tp.setShadowColor(Color.TRANSPARENT);
        }
        // A null style is saved by the store as a new default BorderStyle.
        PrefsStore.saveTrackJson(ctx, tp);
    }
    public static BorderStyle readTrackInfo(Context ctx) { return PrefsStore.readTrackJson(ctx); }

    // AnimationParams JSON
    public static AnimationParams createEntity(Context ctx) { return new AnimationParams(); }
    /**
     * saveEntity and storeEntity behave identically; both forward to saveEntityJson.
     */
    public static void saveEntity(Context ctx, AnimationParams p) { PrefsStore.saveEntityJson(ctx, p); }
    public static AnimationParams readEntity(Context ctx) { return PrefsStore.readEntityJson(ctx); }
    public static void storeEntity(Context ctx, AnimationParams p) { PrefsStore.saveEntityJson(ctx, p); }
    /**
     * Goes to saveEntityJsonCopy, whose slot readEntityCopy reads back, rather than the
     * saveEntityJson path used by saveEntity and storeEntity.
     */
    public static void storeEntityDefault(Context ctx, AnimationParams p) { PrefsStore.saveEntityJsonCopy(ctx, p); }
    public static AnimationParams readEntityCopy(Context ctx) { return PrefsStore.readEntityJsonCopy(ctx); }
    public static void clearEntity(Context ctx, AnimationParams p) { /* noop */ }
}
