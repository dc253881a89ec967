/*
 * Static helpers that resolve theme attributes through MaterialAttributes and derive colors from
 * them: scaling alpha, testing lightness and drawing one color over another with a scaled alpha.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

public class ThemeColors {

    public static int resolveThemeIntByName(Context context, int attr, String defaultName) {
        return MaterialAttributes.resolveOrThrow(context, attr, defaultName);
    }

    public static int resolveViewThemeInt(View view, int attr) {
        return MaterialAttributes.resolveOrThrow(view, attr);
    }

    public static int resolveViewAttr(View view, int attr, int fallback) {
        return resolveThemeInt(view.getContext(), attr, fallback);
    }

    /**
     * factor acts as an alpha out of 255. For example, alpha 200 with factor 128 gives 200*128/255
     * = 100 after integer division.
     */
    public static int applyAlphaScale(int color, int factor) {
        int alpha = Color.alpha(color);
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, (alpha * factor) / 255);
    }

    /**
     * Returns the fallback when the attribute cannot be resolved, rather than throwing as the
     * resolveOrThrow helpers do.
     */
    public static int resolveThemeInt(Context context, int attr, int fallback) {
        TypedValue tv = MaterialAttributes.resolve(context, attr);
        return tv != null ? tv.data : fallback;
    }

    public static boolean isLightColor(int color) {
        // Color 0, which is fully transparent black, counts as not light without computing
        // luminance; any other color is light when its luminance is above 0.5.
        if (color == 0) {
            return false;
        }

        return ((double) androidx.core.graphics.ColorUtils.calculateLuminance(color)) > 0.5d;
    }

    public static int compositeColors(int fg, int bg) {
        // ColorUtils takes the foreground first, so the second argument here is drawn over the
        // first.
        return androidx.core.graphics.ColorUtils.compositeColors(bg, fg);
    }

    public static int blendColors(int bgColor, int fgColor, float ratio) {
        // fgColor's alpha is scaled by ratio and the result is drawn over bgColor. For example, an
        // opaque fgColor with ratio 0.25 gets alpha round(255*0.25) = 64.
        int overlayAlpha = Math.round(Color.alpha(fgColor) * ratio);
        return compositeColors(
                bgColor,
                androidx.core.graphics.ColorUtils.setAlphaComponent(fgColor, overlayAlpha));
    }

    public static int blendViewColors(View view, int bgAttr, int fgAttr, float ratio) {
        int bg = resolveViewThemeInt(view, bgAttr);
        int fg = resolveViewThemeInt(view, fgAttr);
        return blendColors(bg, fg, ratio);
    }
}
