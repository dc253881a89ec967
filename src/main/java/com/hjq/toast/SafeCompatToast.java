package com.hjq.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.util.Logger;
import app.util.ReflectUtils;

import java.lang.reflect.Field;

/**
 * Toast subclass that, on Android 7.1 only, swaps the handler inside the toast's mTN object for a
 * SafeHandler before the toast can be shown.
 */
public final class SafeCompatToast extends Toast {

    private String TAG = "SafeCompatToast";

    public SafeCompatToast(Context context, CharSequence text, int duration) {
        super(context);
        // Only API 25 gets the handler wrap; every other level keeps the stock handler.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            this.fixBug();
        }
        // Below Android 11 a custom view is set, taken from a throwaway makeText toast so it
        // matches the system's default layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // 获取 Toast 默认的显示 View 对象
            View view = Toast.makeText(context, text, duration).getView();
            // 设置当前 Toast 显示的 View
            setView(view);
        }

        // setText runs after setView so it writes into the view that was just installed.
        setText(text);
        setDuration(duration);
    }


    public SafeCompatToast(Context context, CharSequence text, int duration, int gravity, int xOffset, int yOffset) {
        this(context, text, duration);
        setGravity(gravity, xOffset, yOffset);
    }

    /**
     * 在 Android 7.1 上用 SafeHandler 包装 Toast 内部 mTN 对象的 mHandler
     */
    private void fixBug() {
        // Any reflection failure is logged and swallowed, leaving the stock handler in place and
        // the toast still usable.
        try {
            // 获取 Toast 中的 mTN 字段
            Field mTnField = ReflectUtils.getField(Toast.class, "mTN");
            // 获取 Toast 对象中的 mTN 属性值
            Object mTN = mTnField.get(this);
            // 获取 mTN 属性的类中的 mHandler 属性
            Field mHandlerField = mTnField.getType().getDeclaredField("mHandler");
            // mHandler is read from mTN's declared type, so it must be made accessible before get
            // and set.
            mHandlerField.setAccessible(true);
            // 获取 mHandler 属性值
            Handler mHandler = (Handler) mHandlerField.get(mTN);
            // 设置新的 mHandler 属性值
            mHandlerField.set(mTN, new SafeHandler(mHandler));
            Logger.error(TAG, "fixBug>>>>");
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Logger.error(TAG, "fixBug error" + e);
        }
    }
}
