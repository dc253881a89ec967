/*
 * Public entry point for the graphics settings. Most methods pass their arguments straight to the
 * package-private GraphicsConfigPrefs and return its result unchanged, so keys, defaults and JSON
 * handling all live there. Only setTextProperty adds a step of its own, and newStickerAnimation
 * builds a default AnimationParams without touching the store.
 */
package app.graphicsconfig;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;

import com.jalralin.graphics.entity.AnimationParams;

import app.model2.BorderStyle;

public class GraphicsConfigStore {

    public static void setMaxTextureSize(Context context, int maxTextureSize) {
        GraphicsConfigPrefs.setMaxTextureSize(context, maxTextureSize);
    }

    public static void setMaxViewportDims(Context context, int maxViewportDims) {
        GraphicsConfigPrefs.setMaxViewportDims(context, maxViewportDims);
    }

    public static void setImagePatternBackgroundUri(Context context, String imagePatternBackgroundUri) {
        GraphicsConfigPrefs.setImagePatternBackgroundUri(context, imagePatternBackgroundUri);
    }

    public static void setPositionUsed(Context context, boolean flag) {
        GraphicsConfigPrefs.setPositionUsed(context, flag);
    }

    public static void setSaveCount(Context context, int count) {
        GraphicsConfigPrefs.setSaveCount(context, count);
    }

    public static void setStickerAnimation(Context context, AnimationParams params) {
        GraphicsConfigPrefs.setStickerAnimation(context, params);
    }

    public static void setTextAnimation(Context context, AnimationParams params) {
        GraphicsConfigPrefs.setTextAnimation(context, params);
    }

    public static void setTextAlignment(Context context, Layout.Alignment alignment) {
        GraphicsConfigPrefs.setTextAlignment(context, alignment);
    }

    public static void setTextColor(Context context, int color) {
        GraphicsConfigPrefs.setTextColor(context, color);
    }

    public static void setTextFont(Context context, String font) {
        GraphicsConfigPrefs.setTextFont(context, font);
    }

    /**
     * A BorderStyle without a shadow gets a transparent shadow colour before saving. This changes
     * the caller's own object, so it still holds the cleared colour after the call. A null
     * argument skips this step, and the prefs layer then stores a fresh BorderStyle.
     */
    public static void setTextProperty(Context context, BorderStyle borderStyle) {
        // 未开启时将该值清零
        if(borderStyle!=null&&!borderStyle.hasShadow()){
            borderStyle.setShadowColor(Color.TRANSPARENT);
        }
        GraphicsConfigPrefs.setTextProperty(context, borderStyle);
    }

    public static void setZoomInUsed(Context context, boolean flag) {
        GraphicsConfigPrefs.setZoomInUsed(context, flag);
    }

    public static void clearStickerAnimation(Context context, AnimationParams params) {
    }

    public static int getBackgroundMode(Context context) {
        return GraphicsConfigPrefs.getBackgroundMode(context);
    }

    /**
     * Returns 0 whenever collage mode is off, whatever radius is stored.
     */
    public static float getPercentageRadius(Context context) {
        return GraphicsConfigPrefs.getPercentageRadius(context);
    }

    public static int getGlesVersion(Context context) {
        return GraphicsConfigPrefs.getGlesVersion(context);
    }

    /**
     * Gives {-1, -1} when nothing usable is stored.
     */
    public static int[] getImageBackgroundColor(Context context) {
        return GraphicsConfigPrefs.getImageBackgroundColor(context);
    }

    public static int getImageBgBlurLevel(Context context) {
        return GraphicsConfigPrefs.getImageBgBlurLevel(context);
    }

    public static float getPercentageBorder(Context context) {
        return GraphicsConfigPrefs.getPercentageBorder(context);
    }

    public static int getMaxTextureSize(Context context) {
        return GraphicsConfigPrefs.getMaxTextureSize(context);
    }
    /**
     * Returns 1 whenever collage mode is off.
     */
    public static float getOuterBorder(Context context) {
        return GraphicsConfigPrefs.getOuterBorder(context);
    }

    public static String getImagePatternBackgroundUri(Context context) {
        return GraphicsConfigPrefs.getImagePatternBackgroundUri(context);
    }

    /**
     * Unlike getStickerAnimation, this ignores the stored JSON and always returns a new default
     * object.
     */
    public static AnimationParams newStickerAnimation(Context context) {
        return new AnimationParams();
    }

    public static int getSaveCount(Context context) {
        return GraphicsConfigPrefs.getSaveCount(context);
    }

    /**
     * An empty entry gives a default, and malformed stored JSON makes Gson throw to the caller.
     */
    public static AnimationParams getStickerAnimation(Context context) {
        return GraphicsConfigPrefs.getStickerAnimation(context);
    }

    /**
     * Falls back to TemplateChecker.getDrawableId(index) when nothing is stored for that index.
     */
    public static int getTemplateDrawableId(Context context, int index) {
        return GraphicsConfigPrefs.getTemplateDrawableId(context, index);
    }

    public static AnimationParams getTextAnimation(Context context) {
        return GraphicsConfigPrefs.getTextAnimation(context);
    }

    /**
     * Throws IllegalArgumentException if the stored name is not an Alignment constant.
     */
    public static Layout.Alignment getTextAlignment(Context context) {
        return GraphicsConfigPrefs.getTextAlignment(context);
    }

    public static int getTextColor(Context context) {
        return GraphicsConfigPrefs.getTextColor(context);
    }

    public static String getTextFont(Context context) {
        return GraphicsConfigPrefs.getTextFont(context);
    }

    /**
     * The result can differ from what was saved: a zero border colour comes back white, and label
     * padding is recomputed.
     */
    public static BorderStyle getTextProperty(Context context) {
        return GraphicsConfigPrefs.getTextProperty(context);
    }

    public static void setBackgroundMode(Context context, int mode) {
        GraphicsConfigPrefs.setBackgroundMode(context, mode);
    }

    /**
     * Passing null throws NullPointerException when the Boolean is unboxed further down.
     */
    public static void setCollageMode(Context context, Boolean isCollageMode) {
        GraphicsConfigPrefs.setCollageMode(context, isCollageMode);
    }

    public static void setGlesVersion(Context context, int version) {
        GraphicsConfigPrefs.setGlesVersion(context, version);
    }

    /**
     * Null or empty arrays are ignored, and the previous colours stay stored.
     */
    public static void setImageBackgroundColor(Context context, int[] colors) {
        GraphicsConfigPrefs.setImageBackgroundColor(context, colors);
    }
}
