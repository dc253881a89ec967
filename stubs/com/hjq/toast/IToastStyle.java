// Stand-in for the IToastStyle interface of the com.hjq toast library (not served by Maven
// Central): the look a toast style hands to the library, as the styles in com.hjq.toast.style give it.
package com.hjq.toast;

import android.graphics.drawable.Drawable;

public interface IToastStyle {

    int getGravity();

    int getXOffset();

    int getYOffset();

    int getZ();

    int getCornerRadius();

    int getBackgroundColor();

    Drawable getBackgroundDrawable();

    int getTextColor();

    float getTextSize();

    int getMaxLines();

    int getPaddingStart();

    int getPaddingTop();

    int getPaddingEnd();

    int getPaddingBottom();

    boolean needShadowLayer();

    float getShadowLayerRadius();

    int getShadowLayerColor();
}
