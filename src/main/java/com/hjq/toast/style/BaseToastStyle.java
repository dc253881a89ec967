/*
 * Default toast look that the concrete styles build on: bottom gravity with no offset, elevation
 * 30, no background drawable or shadow layer, and a limit of five lines. Bottom and end padding
 * mirror whatever top and start values a subclass returns. The dp and sp helpers turn design sizes
 * into pixels using the stored context's display metrics.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import com.hjq.toast.IToastStyle;

public abstract class BaseToastStyle implements IToastStyle {

    /**
     * dp2px and sp2px read this, so it must be non-null before any size getter runs.
     */
    private Context mContext;

    public BaseToastStyle(Context context) {
        mContext = context;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getZ() {
        return 30;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }

    @Override
    public boolean needShadowLayer() {
        return false;
    }

    @Override
    public float getShadowLayerRadius() {
        return dp2px(20);
    }

    @Override
    public int getShadowLayerColor() {
        return Color.parseColor("#000000");
    }

    @Override
    public int getPaddingBottom() {
        // Goes through the overridable getter, so a subclass that changes top padding changes
        // bottom padding too.
        return getPaddingTop();
    }

    @Override
    public int getPaddingEnd() {
        return getPaddingStart();
    }

    @Override
    public int getMaxLines() {
        return 5;
    }

    protected int dp2px(float dpValue) {
        // The cast truncates: 5 dp at density 2.75 gives 13.75, returned as 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, mContext.getResources().getDisplayMetrics());
    }

    protected int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spValue, mContext.getResources().getDisplayMetrics());
    }

    protected Context getContext() {
        return mContext;
    }
}
