/*
 * Opaque dark grey toast with light grey 12 sp text and 4 dp corners, otherwise using the base
 * bottom placement.
 */
package com.hjq.toast.style;

import android.content.Context;

/**
 * Toast 仿QQ样式
 */
public class ToastQQStyle extends BaseToastStyle {

    public ToastQQStyle(Context context) {
        super(context);
    }

    @Override
    public int getTextColor() {
        return 0xffe3e3e3;
    }

    @Override
    public float getTextSize() {
        return sp2px(12);
    }

    @Override
    public int getBackgroundColor() {
        return 0xff333333;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(4);
    }

    @Override
    public int getPaddingTop() {
        return dp2px(14);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }

    //QQ的样式没有阴影
    @Override
    public int getZ() {
        // Replaces the base elevation of 30, so the box lies flat.
        return 0;
    }
}
