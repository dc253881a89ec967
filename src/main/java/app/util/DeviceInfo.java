/*
 * Static helpers that read device and app facts from a Context: version, installer, screen size,
 * status bar height, screen class and bundled native libraries. Screen height passes through
 * getScreenSize, then getEffectiveHeight raises it to any larger height stored earlier for the
 * current orientation by rememberHeightForOrientation, through the shared orientationSizes map.
 * The native library checks all read one directory listing via listNativeLibs, and each lookup
 * catches its failures and returns a fallback value instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import strings.StringDecoder;

public class DeviceInfo {

	/**
	 * Heights keyed by Configuration.orientation value and shared by every caller; a later put for
	 * the same orientation replaces the earlier height.
	 */
	public static HashMap<Integer, Integer> orientationSizes = new HashMap<>();

	/**
	 * Stores the height under the orientation the configuration reports at call time, so call it
	 * while the measured layout is in that orientation.
	 */
	public static void rememberHeightForOrientation(int height, Context context) {
		int orientation = context.getResources().getConfiguration().orientation;
		orientationSizes.put(orientation, height);
	}

	public static String getVersionName(Context context) {
		// Stays empty when the package lookup fails; the exception is only printed.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static Size getScreenSize(Context context) {

		// The WindowManager comes from a system service looked up by a decoded name, and both
		// branches below depend on it.
		WindowManager windowManager = (WindowManager) context.getSystemService(StringDecoder.decode("", ""));

		// From API 30 on, the size is the window bounds minus navigation bar and cutout insets,
		// counted even while hidden; e.g. bounds 1080x2400 with an 80 px top cutout and a 126 px
		// bottom bar give 1080x2194.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
			final WindowInsets windowInsets = metrics.getWindowInsets();
			Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
					| WindowInsets.Type.displayCutout());

			int insetsWidth = insets.left + insets.right;
			int insetsHeight = insets.top + insets.bottom;

			final Rect bounds = metrics.getBounds();

			final Size legacySize = new Size(bounds.width() - insetsWidth,
					bounds.height() - insetsHeight);
			return legacySize;

		} else {

			int width = 0;
			int height = 0;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);

			// Before API 30 the display metrics are used; for a tablet whose context is neither an
			// Activity nor the Application, the pixel pair is reordered to match the
			// configuration's dp aspect.
			if (isTablet(context)) {

				if (!(context instanceof Activity) && !(context instanceof Application)) {

					// A height-to-width ratio in dp above 1 means portrait, so the shorter pixel
					// side becomes the width; e.g. 800x1280 dp with metrics 2560x1600 gives
					// 1600x2560.
					float ratio = ((float) context.getResources().getConfiguration().screenHeightDp) / context.getResources().getConfiguration().screenWidthDp;
					if (ratio > 1) {
						width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
						height = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
					} else {
						width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
						height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
					}
				} else {
					width = displayMetrics.widthPixels;
					height = displayMetrics.heightPixels;
				}
			} else {
				width = displayMetrics.widthPixels;
				height = displayMetrics.heightPixels;
			}
			return new Size(width, height);
		}
	}


	/**
	 * Any Throwable during the lookup yields the decoded fallback string instead.
	 */
	public static String getInstallerPackageName2(final Context context) {
		try {
			final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return installer;

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return StringDecoder.decode("", "");
	}

	/**
	 * Returns the larger of the current height and the height remembered for this orientation,
	 * where none remembered counts as -1; e.g. 2194 now with 2274 remembered returns 2274.
	 */
	public static int getEffectiveHeight(Context context) {
		int height = getScreenSize(context).getHeight();
		Integer rememberedHeight = orientationSizes.get(context.getResources().getConfiguration().orientation);
		int rememberedHeightInt = rememberedHeight == null ? -1 : rememberedHeight;
		if (rememberedHeightInt > height) {
			return rememberedHeightInt;
		}

		return height;
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).getWidth();
	}

	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		try {
			// getIdentifier returns 0 for a resource that doesn't exist, which leads to the
			// fallback.
			int resourceId = resources.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
			if (resourceId > 0) {
				return resources.getDimensionPixelSize(resourceId);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// Default of 24 dp, converted to pixels for this context.
		return DisplayUtils.dpToPx(context, 24);
	}

	public static boolean hasNativeLib(Context context, String libName) {
		try {
			return listNativeLibs(context).contains(libName);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Lists the directory once and returns on the first match; an empty libNames gives false.
	 */
	public static boolean hasAnyNativeLib(Context context, List<String> libNames) {
		try {
			List<String> libs = listNativeLibs(context);
			for (String lib : libNames) {
				if (libs.contains(lib)) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the screen is narrower than 360 dp.
	 */
	public static boolean isSmallScreen(Context context) {
		return context.getResources().getConfiguration().screenWidthDp < 360;
	}

	/**
	 * Only the large and xlarge screen-size buckets count as tablet.
	 */
	public static boolean isTablet(Context context) {
		int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE || screenLayout == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * File.list returns null for a missing or unreadable directory; that case and any Throwable
	 * give an empty list, and the returned list has a fixed size.
	 */
	public static List<String> listNativeLibs(Context context) {
		try {
			String packageName = context.getPackageName();
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			File nativeDir = new File(appInfo.nativeLibraryDir);
			String[] nativeBinaries = nativeDir.list();
			if (nativeBinaries != null) {
				return Arrays.asList(nativeBinaries);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return Collections.emptyList();
	}

	/**
	 * Decoded once, when the class is initialized.
	 */
	public final static String sharedTextB = StringDecoder.decode("", "");
	public final static String sharedTextC = StringDecoder.decode("", "");
	public final static String sharedTextD = StringDecoder.decode("", "");
	public final static String sharedTextE = StringDecoder.decode("", "");
}
