/*
 * Static helpers that query the Android display and configuration: screen size, display metrics,
 * portrait state, a system dimension and a global setting. getCenteredRect combines the real
 * screen size with the orientation to place a rectangle. The lookups catch their failures and fall
 * back to a default instead of throwing.
 */
package app.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * In portrait the rect is width by height, centered horizontally at the top, so on a
     * 1080-pixel-wide screen a width of 720 gives left 180 and right 900. Otherwise it is height
     * wide and width tall, at the left edge, and its top is half of screen height minus width.
     */
    public static Rect getCenteredRect(Context activity, int width, int height) {
        int[] realScreenSize = getRealScreenSize(activity);
        int screenWidth = realScreenSize[0];
        int screenHeight = realScreenSize[1];
        int left;
        int top;
        int right;
        int bottom;
        if (isPortrait(activity)) {
            left = (screenWidth - width) / 2;
            top = 0;
            right = left + width;
            bottom = top + height;
        } else {
            left = 0;
            top = (screenHeight - width) / 2;
            right = left + height;
            bottom = top + width;
        }
        return new Rect(left, top, right, bottom);
    }


    /**
     * getIdentifier returns 0 when the platform has no such dimen, which gives 0 pixels.
     */
    private static int getDimenPixelSize(Context context, String key) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier(key, "dimen", "android");
        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * True only when the global setting is exactly 1; a missing setting or any error gives false.
     */
    public static boolean isForceBlack(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Starts from the display metrics and replaces them with the result of getRealSize when
     * reflection can call it; any failure keeps the metrics values.
     */
    public static int[] getRealScreenSize(Context context) {
        int[] ret = new int[2];
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        try {
            Point outSize = new Point();
            Display.class.getMethod("getRealSize", Point.class).invoke(display, outSize);
            width = outSize.x;
            height = outSize.y;
        } catch (Throwable ignore) {
        }

        ret[0] = width;
        ret[1] = height;
        return ret;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimenPixelSize(context, "status_bar_height");
    }

    /**
     * 判断当前是否为竖直
     */
    public static boolean isPortrait(Context context) {
        // Any orientation other than portrait, including undefined, returns false; an exception
        // returns true.
        try {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }
}
