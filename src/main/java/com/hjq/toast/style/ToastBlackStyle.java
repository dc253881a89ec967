/*
 * Semi-transparent black toast with near-white 14 sp text, keeping the base bottom gravity, zero
 * offsets and elevation.
 */
package com.hjq.toast.style;

import android.content.Context;

public class ToastBlackStyle extends BaseToastStyle {

    public ToastBlackStyle(Context context) {
        super(context);
    }

    @Override
    public int getTextColor() {
        return 0xEEffffff;
    }

    @Override
    public float getTextSize() {
        return sp2px(14);
    }

    @Override
    public int getBackgroundColor() {
        // Alpha 0x88 is 136 of 255, a little over half opaque.
        return 0x88000000;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(8);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(16);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(24);
    }
}
