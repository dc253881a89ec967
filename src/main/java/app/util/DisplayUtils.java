package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import strings.StringDecoder;

/**
 * Miscellaneous Android display-related helpers.
 */
public class DisplayUtils {

    /**
     * Converts density-independent pixels (dp) to pixels (px).
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns the screen width, in pixels.
     */
    @TargetApi(13)
    public static int getScreenWidth (Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(StringDecoder.decode("", ""));
        Point size = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }
        return size.x;
    }

    /**
     * Returns the screen height, in pixels.
     */
    @TargetApi(13)
    public static int getScreenHeight (Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(StringDecoder.decode("", ""));
        Point size = new Point();
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }
        return size.y;
    }

    /**
     * Returns the longer side of the screen, in pixels.
     */
    public static int getDisplayMaxSide(Context context) {
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }
}
