/*
 * Detects a notch through a utility class that is loaded by name and called by reflection, and
 * reports the notch size as one rect centred by ScreenUtils. If the class cannot be loaded or
 * called, hasNotch returns false and getNotchRects gives an empty list. getNotchRects still
 * reaches the callback either way.
 */
package notchimpl;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.screen.ScreenUtils;
import notch.NotchSupport;

/**
 * Notch of the first maker's devices below API 28, read through the maker's notch size utility.
 */
public class NotchImplB implements NotchSupport {
    private static final String UTIL_CLASS = "com.huawei.android.util.HwNotchSizeUtil";

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass(UTIL_CLASS);
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void getNotchRects(Activity activity, NotchSupport.RectsCallback callback) {
        List<Rect> rects = new ArrayList<>();
        try {
            Class<?> util = activity.getClassLoader().loadClass(UTIL_CLASS);
            // The first two values of the array are passed as the width and then the height. A
            // null array or one with fewer than two values adds no rect.
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(null);
            if (size != null && size.length >= 2) {
                rects.add(ScreenUtils.getCenteredRect(activity, size[0], size[1]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        callback.onRectsReady(rects);
    }

    @Override
    public void release(Activity activity) {
    }
}
