/*
 * Static helpers that read screen size, orientation, status bar height and a global setting from
 * the Android framework, keeping no state between calls. getCenteredRect takes the physical size
 * from getRealScreenSize and chooses its layout from isPortrait.
 */
package display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {

    /**
     * In portrait the rect is width by height, centred horizontally at the top; in landscape the
     * sizes swap and it is centred vertically at the left. A 2340 by 1080 landscape screen with
     * width 720 and height 400 gives left 0, top 180, right 400, bottom 900. A size larger than
     * the screen makes the offset negative.
     */
    public static android.graphics.Rect getCenteredRect(Context context, int width, int height) {
        final int[] real = getRealScreenSize(context);
        final int realWidth = real[0];
        final int realHeight = real[1];

        int left;
        int top;
        int right;
        int bottom;
        if (isPortrait(context)) {
            left = (realWidth - width) / 2;
            top = 0;
            right = left + width;
            bottom = height;
        } else {
            left = 0;
            top = (realHeight - width) / 2;
            right = height;
            bottom = top + width;
        }

        return new android.graphics.Rect(left, top, right, bottom);
    }

    /**
     * Looks only among the platform's own dimension resources; an unknown name gets identifier 0
     * and yields 0.
     */
    private static int getDimensionByName(Context context, String name) {
        final Resources r = context.getResources();// 获取目录对象
        int i = r.getIdentifier(name, "dimen", "android");// 获取标识
        if (i > 0) return r.getDimensionPixelSize(i);// 获取大小值
        return 0;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display defaultDisplay = manager.getDefaultDisplay();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static boolean isForceBlack(Context context)
    {
        try {
            // Only a stored value of exactly 1 counts as on; a missing setting reads as 0, and any
            // failure reads as off.
            return (Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int[] getRealScreenSize(Context context)
    {
        int[] ret = new int[2];

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Falls back to the metrics size when getRealSize is unavailable
        try {
            Point size = new Point();
            // Looked up by reflection, so where the method is absent the failure happens at run
            // time rather than at compile time.
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, size);

            width = size.x;
            height = size.y;
        } catch (Throwable e) {
        }

        // Index 0 holds the width and index 1 the height.
        ret[0] = width;
        ret[1] = height;

        return ret;
    }

    public static int getScreenWidth(Context context)
    {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimensionByName(context, "status_bar_height");
    }

    public static boolean isPortrait(Context context)
    {
        try {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Landscape and undefined orientations return false, while an exception below returns
            // true.
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }

            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }
}
