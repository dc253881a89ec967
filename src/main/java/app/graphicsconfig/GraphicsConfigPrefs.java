/*
 * Reads and writes graphics settings in a single preferences store named "GraphicsProcConfig",
 * which each method fetches afresh through getPrefs. Plain values sit under fixed keys as int,
 * float, boolean or string entries. AnimationParams, BorderStyle and int arrays go through Gson
 * and are stored as JSON strings. Setters write through the put helpers near the end, and the
 * getters supply defaults for missing keys. The radius and outer border getters also consult the
 * stored collage flag, so setCollageMode changes what they return.
 */
package app.graphicsconfig;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;

import app.prefs.PrefsManager;
import app.prefs.SafePreferences;
import alrevia.ItemTextUtils;
import com.jalralin.graphics.entity.AnimationParams;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import app.model2.BorderStyle;

class GraphicsConfigPrefs {
    public static void setMaxTextureSize(Context context, int value) {
        putIntPref(context, "MaxTextureSize", value);
    }

    public static void setMaxViewportDims(Context context, int value) {
        putIntPref(context, "MaxViewportDims", value);
    }

    public static void setImagePatternBackgroundUri(Context context, String imagePatternBackgroundUri) {
        putStringPref(context, "ImagePatternBackgroundUri", imagePatternBackgroundUri);
    }

    public static void setPositionUsed(Context context, boolean flag) {
        putBooleanPref(context, "PositionUsed", flag);
    }

    public static void setSaveCount(Context context, int value) {
        putIntPref(context, "SaveCount", value);
    }

    /**
     * A null argument is serialised as a default AnimationParams. Any exception is caught and only
     * printed, so the caller gets no sign of failure, and nothing is written if toJson throws.
     */
    public static void setStickerAnimation(Context context, AnimationParams params) {
        try {
            if (params == null) {
                params = new AnimationParams();
            }

            String jsonStr = new Gson().toJson(params);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            putStringPref(context, "StickerAnimationProperty", jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTextAnimation(Context context, AnimationParams params) {
        try {
            if (params == null) {
                params = new AnimationParams();
            }
            String jsonStr = new Gson().toJson(params);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            putStringPref(context, "TextAnimationProperty", jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null alignment is ignored, keeping the stored one. The enum is saved by its toString,
     * which getTextAlignment turns back with valueOf.
     */
    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        if (alignment == null) {
            return;
        }
        putStringPref(context, "KEY_TEXT_ALIGNMENT",  alignment.toString());
    }

    public static void setTextColor(Context context, int color) {
        putIntPref(context, "KEY_TEXT_COLOR", color);
    }

    public static void setTextFont(Context context, String font) {
        putStringPref(context, "KEY_TEXT_FONT", font);
    }

    /**
     * A null argument saves a default BorderStyle. getTextProperty adjusts the border colour and
     * label padding on the way back, so what is read can differ from what was saved here.
     */
    public static void setTextProperty(Context context, BorderStyle borderStyle) {
        try {
            if (borderStyle == null) {
                borderStyle = new BorderStyle();
            }
            String jsonStr = new Gson().toJson(borderStyle);
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            putStringPref(context, "TextProperty", jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setZoomInUsed(Context context, boolean flag) {
        putBooleanPref(context, "ZoomInUsed", flag);
    }
    public static int getBackgroundMode(Context context) {
        return getPrefs(context).getInt("BackgroundMode", 2);
    }

    /**
     * Outside collage mode this returns 0 without reading "PercentageRadius", so a stored radius
     * only counts while isCollageMode is true.
     */
    public static float getPercentageRadius(Context context) {
        if(!isCollageMode(context)){
            return 0f;
        }
        return getPrefs(context).getFloat("PercentageRadius",0f);
    }

    public static int getGlesVersion(Context context) {
        return getPrefs(context).getInt("GlesVersion", 0);
    }

    /**
     * Parses the JSON int array written by setImageBackgroundColor. A missing key reads as "", and
     * a parse error, a null result or a zero-length array all yield {-1, -1}. Otherwise the array
     * comes back at whatever length it was saved.
     */
    public static int[] getImageBackgroundColor(Context context) {
        String value=getPrefs(context).getString("ImageBackgroundColor", "");
        int[] colors = null;
        try{
            colors= new Gson().fromJson(value,new TypeToken<int[]>(){}.getType());
        }catch (Throwable e){
            e.printStackTrace();
        }

        return (colors==null||colors.length==0?new int[]{-1,-1}:colors);
    }

    public static int getImageBgBlurLevel(Context context) {
        return getPrefs(context).getInt(
                "imageBgBlurLevel",
                2);
    }

    public static float getPercentageBorder(Context context) {
        return getPrefs(context).getFloat("PercentageBorder", 0.0f);
    }

    public static int getMaxTextureSize(Context context) {
        return getPrefs(context).getInt("MaxTextureSize",  4096);
    }
    /**
     * Works like getPercentageRadius, but both the fallback outside collage mode and the default
     * for a missing key are 1 rather than 0.
     */
    public static float getOuterBorder(Context context) {
        if(!isCollageMode(context)){
            return 1f;
        }
        return getPrefs(context).getFloat("OuterBorder", 1.0f);
    }

    public static String getImagePatternBackgroundUri(Context context) {
        return getPrefs(context).getString("ImagePatternBackgroundUri", "");
    }

    public static int getSaveCount(Context context) {
        return getPrefs(context).getInt("SaveCount", 0);
    }

    public static SafePreferences getPrefs(Context context) {
        return PrefsManager.getPreferences(context, "GraphicsProcConfig");
    }

    /**
     * An empty or missing entry gives a fresh default. Unlike in getTextProperty, a malformed
     * string is not caught here, so the Gson exception reaches the caller.
     */
    public static AnimationParams getStickerAnimation(Context context) {
        String jsonStr = getPrefs(context).getString("StickerAnimationProperty", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return new AnimationParams();
        } else {
            return new Gson().fromJson(jsonStr, AnimationParams.class);
        }
    }

    /**
     * The key is built per index; for example, index 3 reads "TemplateDrawableId_3". The fallback
     * TemplateChecker.getDrawableId(index) runs on every call, even when a value is stored,
     * because Java evaluates arguments before getInt runs.
     */
    public static int getTemplateDrawableId(Context context, int index) {
        return getPrefs(context).getInt("TemplateDrawableId_" + index, com.jalralin.graphicproc.utils.TemplateChecker.getDrawableId(index));
    }

    public static AnimationParams getTextAnimation(Context context) {
        String jsonStr = getPrefs(context).getString("TextAnimationProperty", "");
        if (TextUtils.isEmpty(jsonStr)) {
            return new AnimationParams();
        } else {
            return new Gson().fromJson(jsonStr, AnimationParams.class);
        }
    }

    /**
     * valueOf throws IllegalArgumentException if the stored string is not an Alignment constant
     * name. With no entry, ALIGN_CENTER is used.
     */
    public static Layout.Alignment getTextAlignment(Context context) {
        return Layout.Alignment.valueOf(getPrefs(context).getString("KEY_TEXT_ALIGNMENT", Layout.Alignment.ALIGN_CENTER.toString()));
    }

    public static int getTextColor(Context context) {
        return getPrefs(context).getInt("KEY_TEXT_COLOR", -1);
    }

    public static String getTextFont(Context context) {
        return getPrefs(context).getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
    }

    /**
     * A missing or empty entry, or any exception while parsing or adjusting, gives a default
     * BorderStyle. A stored border colour of 0 becomes Color.WHITE. When labelType is not -1, the
     * label padding is rebuilt from the context instead of being taken from the JSON.
     */
    public static BorderStyle getTextProperty(Context context) {
        try {
            String jsonStr = getPrefs(context).getString("TextProperty", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                BorderStyle borderStyle = new Gson().fromJson(jsonStr, BorderStyle.class);
                if (borderStyle != null && borderStyle.getBorderColor() == 0) {
                    borderStyle.setBorderColor(Color.WHITE);
                }
                if(borderStyle!=null&&borderStyle.getLabelType()!=-1){
                    borderStyle.setLabelPadding(ItemTextUtils.createPaddingArray(context));
                }
                return borderStyle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BorderStyle();
    }

    public static boolean isCollageMode(Context context) {
        return getPrefs(context).getBoolean("isCollageMode", false);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SafePreferences prefs = getPrefs(context);
        prefs.putBoolean(key, value);
    }

    public static void putIntPref(Context context, String key, int value) {
        SafePreferences prefs = getPrefs(context);
        prefs.putInt(key, value);
    }

    public static void putStringPref(Context context, String key, String value) {
        SafePreferences prefs = getPrefs(context);
        prefs.putString(key, value);
    }

    public static void setBackgroundMode(Context context, int mode) {
        putIntPref(context, "BackgroundMode", mode);
    }

    /**
     * The Boolean is unboxed when passed to putBooleanPref, so a null argument throws
     * NullPointerException.
     */
    public static void setCollageMode(Context context, Boolean isCollageMode){
            putBooleanPref(context, "isCollageMode",isCollageMode);
    }

    public static void setGlesVersion(Context context, int version) {
        putIntPref(context, "GlesVersion", version);
    }

    /**
     * A null or empty array is ignored and the earlier colours stay stored. Serialisation errors
     * are only printed.
     */
    public static void setImageBackgroundColor(Context context, int[] colors) {
        if(colors==null||colors.length==0){
            return;
        }
        try{
            String jsonStr= new Gson().toJson(colors,new TypeToken<int[]>(){}.getType());
            putStringPref(context, "ImageBackgroundColor", jsonStr);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
