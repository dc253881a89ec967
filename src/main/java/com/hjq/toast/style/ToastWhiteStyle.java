/*
 * Keeps the black style's text size, corners and padding but swaps to translucent black text on an
 * opaque light grey box.
 */
package com.hjq.toast.style;

import android.content.Context;

/**
 * Toast 白色样式
 */
public class ToastWhiteStyle extends ToastBlackStyle {

    public ToastWhiteStyle(Context context) {
        super(context);
    }

    @Override
    public int getTextColor() {
        return 0xbb000000;
    }

    @Override
    public int getBackgroundColor() {
        return 0xffeaeaea;
    }
}
