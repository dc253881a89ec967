/*
 * Static helpers that read package, screen and native-library facts from the Android framework.
 * getScreenSize is the core: getScreenWidth and getMaxHeight build on it, and getMaxHeight also
 * reads the per-orientation sizes that saveOrientationSize stores. The native-library checks all
 * go through getNativeLibraries. Most lookups catch failures and return a default value instead of
 * throwing.
 */
package app.util;

import java.util.ArrayList;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DeviceUtils {
    public DeviceUtils() {
    }

    /**
     * Keyed by Configuration.orientation and read by getMaxHeight; a later save for the same
     * orientation replaces the earlier one.
     */
    public static HashMap<Integer, Integer> orientationSizes = new HashMap<Integer, Integer>();

    /**
     * Models that get every feature unlocked; none are listed.
     */
    private static final List<String> WHITELISTED_MODELS = new ArrayList<>();

    public static boolean isWhitelistedDevice() {
        return WHITELISTED_MODELS.contains(Build.MODEL);
    }

    /**
     * Stores size under the current orientation, so portrait and landscape saves are kept apart.
     */
    public static void saveOrientationSize(int size, Context context) {
        orientationSizes.put(context.getResources().getConfiguration().orientation,
                size);
    }

    public static String getVersionName(Context context) {
        String versionName;
        try {
            // If this app's own package info is not found, the error is logged and the name
            // becomes empty instead of an exception.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }

        return versionName;
    }

    public  static int getVersionCode(Context context) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static Size getScreenSize(Context context) {
        int width = 0;
        int height = 0;
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Size size = null;
        // API 30+ path: the window bounds minus navigation-bar and cutout insets, which are
        // counted even when hidden, so a 1080x2400 window with a 126 px bottom bar and no cutout
        // gives 1080x2274.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics wm = windowManager.getCurrentWindowMetrics();
            Rect bounds = wm.getBounds();
            Insets insets = wm.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.left + insets.right;
            int insetsHeight = insets.top + insets.bottom;
            width = bounds.width() - insetsWidth;
            height = bounds.height() - insetsHeight;
            size = new Size(width, height);
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // On large screens, for a context that is neither Activity nor Application, the sides
            // follow that context's configuration: 800x1280 metrics with screenHeightDp 600 and
            // screenWidthDp 960 (ratio 0.625, not above 1) give 1280x800.
            if (isLargeScreen(context) && !(context instanceof Activity) && !(context instanceof Application)) {

                // Portrait configuration: width is the shorter side
                if ((float)context.getResources().getConfiguration().screenHeightDp / (float)context.getResources().getConfiguration().screenWidthDp > 1.0F) {
                    width = Math.min(metrics.widthPixels, metrics.heightPixels);
                    height = Math.max(metrics.widthPixels, metrics.heightPixels);
                    size = new Size(width, height);
                }else {
                    width = Math.max(metrics.widthPixels, metrics.heightPixels);
                    height = Math.min(metrics.widthPixels, metrics.heightPixels);
                    size = new Size(width, height);
                }

            } else {
                width = metrics.widthPixels;
                height = metrics.heightPixels;
                size = new Size(width, height);
            }
        }
        return size;
    }

    public static String getInstallerPackage(Context context) {
        try {
            // The returned name may itself be null; only a thrown failure yields the literal
            // "empty".
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "empty";
    }

    public static int getDisplayHeight(Activity activity) {
        // Reads the activity's display through Display.getSize, independent of getScreenSize and
        // orientationSizes.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    public static int getMaxHeight(Context context) {
        int height = getScreenSize(context).getHeight();
        Integer saved;
        // Takes the larger of the current height and the saved one for this orientation: saved
        // 2340 against current 2200 gives 2340; with nothing saved, the current height is
        // returned.
        return (saved = orientationSizes.get(context.getResources().getConfiguration().orientation)) != null && saved.intValue() > height ? saved.intValue() : height;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        width = getScreenSize(context).getWidth();
        return width;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        try {
            // An identifier of 0 means the platform has no dimension by that name.
            int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                return resources.getDimensionPixelSize(identifier);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Fallback: 24 dp passed through DisplayUtils.dpToPx.
        return DisplayUtils.dpToPx(context, 24);
    }

    public static boolean hasNativeLibrary(Context context, String name) {
        try {
            List<String> nativeLibraries = getNativeLibraries(context);
            // Matching is against exact file names in the directory, such as "libfoo.so".
            return nativeLibraries.contains(name);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public static boolean hasAnyNativeLibrary(Context context, List<String> nameList) {
        try {
            List<String> nativeLibraries = getNativeLibraries(context);
            // Stops at the first name present; an empty list gives false, and a null list throws
            // inside the try, so it also gives false.
            for(String name : nameList) {
                if(nativeLibraries.contains(name)){
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * True when the screen is narrower than 360 dp.
     */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp < 360;
    }

    public static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are compared; LARGE and XLARGE both count.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static List<String> getNativeLibraries(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String nativeLibraryDir = applicationInfo.nativeLibraryDir;
            // File.list returns null for a missing or unreadable directory, which falls through to
            // the empty list.
            String[] list = new File(nativeLibraryDir).list();
            if(list != null){
                // The list is fixed-size, so callers can't add or remove entries.
                return Arrays.asList(list);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return Collections.emptyList();
    }
}
