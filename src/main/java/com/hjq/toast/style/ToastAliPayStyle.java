/*
 * Bottom-centred toast raised 100 dp above the bottom edge, with white 16 sp text on a mostly
 * opaque grey rounded box.
 */
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

/**
 * Toast 仿支付宝样式
 */
public class ToastAliPayStyle extends BaseToastStyle {

    public ToastAliPayStyle(Context context) {
        super(context);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public int getYOffset() {
        return dp2px(100);
    }

    @Override
    public int getTextColor() {
        return Color.WHITE;
    }

    @Override
    public float getTextSize() {
        return sp2px(16);
    }

    @Override
    public int getBackgroundColor() {
        // Alpha 0xee is 238 of 255, about 93% opaque.
        return 0xee575757;
    }

    @Override
    public int getCornerRadius() {
        return dp2px(5);
    }

    @Override
    public int getPaddingTop() {
        // The base class also uses this for bottom padding, and getPaddingStart likewise sets the
        // end padding.
        return dp2px(10);
    }

    @Override
    public int getPaddingStart() {
        return dp2px(16);
    }
}
