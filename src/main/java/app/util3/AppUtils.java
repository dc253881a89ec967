package app.util3;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.settings.AppConfig;
import app.settings.AppPreferences;
import app.util.CrashReporter;
import app.util.DeviceUtils;
import app.util.DocumentUtil;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.MemoryUtils;
import app.util.PathUtils;
import app.util.SignatureUtils;
import app.util.StorageUtils;
import app.util.VersionUtils;
import app.export3.VideoCodecUtils;
import app.analytics2.ToastUtils2;
import app.screen.RomDetector;
import app.geometry.Size2;

import com.jalralin.instashot.AppEnv;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.ClipState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import slideshow.videomaker.music.photoslideshow.R;

/**
 * Utility class for common application operations, file handling, device capabilities,
 * resource access, UI helpers, and data processing.
 */
public class AppUtils {

    /**
     * Returns the application's human-readable version string from the package manager.
     * Returns an empty string if the value is unavailable.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the long edge divided by the short edge of the screen.
     */
    public static float getScreenAspectRatio(Context context) {
        // Example: a 1080x2340 screen gives 2340 / 1080 ≈ 2.17. The value is always at least 1,
        // because max is divided by min.
        return (float) getScreenMaxSize(context) / getScreenMinSize(context);
    }

    /**
     * Returns the app version code, handling the long version-code format
     * available on newer platform versions.
     */
    public static int getVersionCodeCompat(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode packs the major version into the upper 32 bits. The int cast
            // keeps only the lower part, the same value as the legacy versionCode.
            versionCode = VersionUtils.isAtLeastP() ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the shorter edge of the screen.
     */
    public static int getScreenMinSize(Context context) {
        Size2 size = getScreenSize(context);
        return Math.min(size.getWidth(), size.getHeight());
    }

    /**
     * Returns the human-readable app version, or an empty string on lookup failure.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null or empty versionName is normalized to "", so callers never get null from a
            // successful lookup.
            return (versionName == null || versionName.length() <= 0) ? "" : versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the screen width in pixels, adjusted for device orientation behavior.
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context).getWidth();
    }

    /**
     * Returns the app audio-export directory, creating it if necessary.
     */
    public static String getAudioExportDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".audioExport";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the smooth-video directory, creating it if necessary.
     * Non-release builds keep it under the save path instead of the app root directory.
     */
    public static String getSmoothDir(Context context) {
        String smoothDir;
        String appRootDir = getAppRootDir(context);
        StringBuilder sb = new StringBuilder();
        sb.append(appRootDir);
        String str = File.separator;
        sb.append(str);
        sb.append(".smooth");
        smoothDir = sb.toString();
        // Non-release builds move this directory under the save path instead of the app root; see
        // isReleaseBuild for the rule.
        if (!isReleaseBuild(context)) {
            smoothDir = StoragePaths.getSaveDirectory(context) + str + ".smooth";
        }
        FileUtils.ensureDir(smoothDir);
        return smoothDir;
    }

    /**
     * Returns the resource directory for extracted audio.
     *
     * @param type The type of extracted audio. 0 for music, any other value for effects.
     */
    public static String getAudioExtractDir(Context context, int type) {
        String dir;
        if (type == 0) {
            dir = "music";
        } else {
            dir = "effect";
        }
        String appRootDir = getAppRootDir(context);
        String str = File.separator;
        String dirPath = appRootDir + str + ".audioExtract" + str + dir;
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the app directory used for sound resources, creating it if necessary.
     */
    public static String getSoundDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".sound";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Resolves a local file path for a content URI using the MediaStore data column.
     */
    private static String queryDataPath(Context context, Uri mediaUri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mediaUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                // The moveToFirst result is ignored. On an empty cursor getString throws, the
                // catch logs it, and null is returned; the cursor is still closed below.
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close happens outside the try, so the cursor is released whether or not the query or
        // the read failed.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Returns a printable stack trace string for the provided throwable.
     */
    public static String getStackTraceString(Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        return sw.getBuffer().toString();
    }

    /**
     * Builds the device and app information string used in support reports.
     */
    public static String buildDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("App Version: ");
        sb.append(getAppVersionName(context));
        sb.append(", OS: ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(", Model: ");
        sb.append(Build.MODEL);
        sb.append(", GPU: ");
        sb.append(AppPreferences.getGpuModel(context));
        sb.append(", ID: ");
        sb.append(AppPreferences.getUuid(context));
        sb.append(", Installer: ");
        sb.append(getInstallerPackage(context));
        sb.append(", Signature: ");
        sb.append(SignatureUtils.getSignatureHash(context, "SHA1"));
        sb.append(", TimeZone: ");
        sb.append(TimeZone.getDefault().getDisplayName(false, 0));
        sb.append(", Space: ");
        sb.append(StorageUtils.getFreeSpace(StoragePaths.getSaveDirectory(context)));
        sb.append(",Time: ");
        sb.append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * Returns the sticker resource directory under the app root directory,
     * creating it if necessary.
     */
    public static String getStickerDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".sticker";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the app cache directory under the app root directory,
     * creating it if necessary.
     */
    public static String getCacheDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".cache";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the current system locale, preferring the configured locale list when available.
     */
    public static Locale getSystemLocale() {
        // On API 24+ the first entry of the locale list replaces the legacy locale field; an empty
        // list keeps the legacy value.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                locale = locales.get(0);
            }
        }
        return locale;
    }

    /**
     * Returns the camera directory under the public DCIM directory.
     */
    public static String getCameraDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
    }

    /**
     * Creates a spannable with different absolute text sizes for two character ranges.
     */
    public static Spannable buildSizeSpannable(String text, int start1, int end1, int textSize1, int start2, int end2, int textSize2) {
        Spannable sp = new SpannableString(text);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Sizes are in pixels, since AbsoluteSizeSpan is
        // built without the dip flag.
        sp.setSpan(new AbsoluteSizeSpan(textSize1), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(textSize2), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Returns the clip-material directory, creating it if necessary.
     */
    public static String getClipMaterialDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".clipMaterial";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Converts a video duration in seconds into an analytics-friendly range label.
     */
    public static String getDurationRangeLabel(int duration) {
        // The boundaries are inclusive at the top: 15 maps to "15s", 30 to "16~30s", and 31 to 60
        // to "30s~1m". Negative values fall into "0~14s".
        if (duration < 15) {
            return "0~14s";
        }
        if (duration == 15) {
            return "15s";
        }
        if (duration <= 30) {
            return "16~30s";
        }
        if (duration <= 60) {
            return "30s~1m";
        }
        if (duration <= 300) {
            return "1~5m";
        }
        if (duration <= 600) {
            return "5~10m";
        }
        if (duration <= 1800) {
            return "10~30m";
        }
        if (duration <= 3600) {
            return "30m~1h";
        }
        if (duration <= 7200) {
            return "1~2h";
        }
        return ">2h";
    }

    /**
     * Returns the numeric application version code from the package manager.
     * Returns 0 if the value is unavailable.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo actInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = actInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Resolves a local file path for a video content URI using the MediaStore data column.
     */
    private static String queryVideoDataPath(Context context, Uri mediaUri, String selection, String[] selectionArgs) {
        String videoPath = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mediaUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                videoPath = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoPath;
    }

    /**
     * Returns the app cache directory under the app root directory, creating it if necessary.
     */
    public static String getTempCacheDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".cache";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the directory used for video draft profiles, creating it if necessary.
     */
    public static String getVideoProfileDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".VideoProfile";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the crash-log directory under the app root directory, creating it if necessary.
     */
    public static String getCrashDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".crash";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Checks whether free disk space meets the app requirement and warns the user when it does not.
     */
    public static boolean checkFreeDiskSpace(Context context) {
        float freeSize = StorageUtils.getFreeInternalSpace();
        float needFreeSize = AppEnv.getRequiredFreeSpace();
        // The toast and event fire only when space is short. The same comparison decides the
        // return value, so equal space counts as enough.
        if (freeSize < needFreeSize) {
            ToastHelper.showToast(context, context.getResources().getString(R.string.sd_card_full_tip));
            ToastUtils2.logEvent(context, "insufficient_disk_space", "click_entrance");
        }
        return freeSize >= needFreeSize;
    }

    /**
     * Appends device metadata to a feedback body template.
     */
    public static StringBuffer buildFeedbackBody(Context context, String content) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(content)) {
            sb.append(content);
            sb.append("\n\n\n\n\n");
        }
        // The "M" labels assume the storage and memory helpers return megabytes. Free save space
        // is converted here from bytes by dividing by 1024 twice.
        sb.append("InSlide ").append(String.format(Locale.ENGLISH, "  V%s", getVersionName(context))).append("_").append(getVersionCodeCompat(context)).append("\n\n").
                append("Model: ").append(Build.MODEL).append("\n").
                append("GPU Model: ").append(AppPreferences.getGpuModel(context)).append("\n").
                append("OS: ").append("V").append(Build.VERSION.RELEASE).append("\n").
                append("CPU: ").append(Build.CPU_ABI).append("\n").
                append("Manufacturer: ").append(Build.MANUFACTURER).append("\n").
                append("Max Texture Size: ").append(AppPreferences.getMaxTextureSize(context)).append("\n").
                append("Max Viewport Dims Size: ").append(AppPreferences.getMaxViewportDims(context)).append("\n").
                append("ScreenSize: ").append(context.getResources().getDisplayMetrics().widthPixels).append("x").append(context.getResources().getDisplayMetrics().heightPixels).append("\n").
                append("Screen Density: ").append(context.getResources().getDisplayMetrics().densityDpi).append("\n").
                append("Total Internal Space: ").append(StorageUtils.getTotalInternalSpace()).append("M").append("\n").
                append("Total External Space: ").append(StorageUtils.getTotalExternalSpace()).append("M").append("\n").
                append("Free Internal Space: ").append(StorageUtils.getFreeInternalSpace()).append("M").append("\n").
                append("Free External Space: ").append(StorageUtils.getFreeExternalSpace()).append("M").append("\n").
                append("Free Space For Saving: ").append(StorageUtils.getFreeSpace(StoragePaths.getSaveDirectory(context)) / 1024.0f / 1024.0f).append("M").append("\n").
                append("Total Memory: ").append(MemoryUtils.getTotalMemoryMb()).append("M").append("\n").
                append("Free Memory: ").append(MemoryUtils.getFreeMemoryMb()).append("M").append("\n").
                append("User Id: ").append(AppPreferences.getUuid(context)).append("\n").
                append("Google AD Id: ").append(TextUtils.isEmpty(AppConfig.googleAdId) ? "NULL" : AppConfig.googleAdId).append("\n").
                append("Time Zone: ").append(TimeZone.getDefault().getDisplayName(false, 0)).append("\n");
        return sb;
    }

    /**
     * Returns whether Gmail is installed and enabled on the device.
     */
    public static boolean isGmailInstalled(Context context) {
        return isPackageEnabled(context, "com.google.android.gm");
    }

    /**
     * Returns the disk-cache directory under the app root directory, creating it if necessary.
     */
    public static String getDiskCacheDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".diskCache";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns the MD5 hex digest of the given string, or its hash-code text on failure.
     */
    public static String md5(String key) {
        String cacheKey;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on it for
            // non-ASCII keys.
            mDigest.update(key.getBytes());
            cacheKey = toHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The hashCode fallback has a different format and length from the hex digest, so keys
            // produced on the two paths never match.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Returns the screen size using the platform API appropriate for the current Android version.
     */
    private static Size2 getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();
            // On API 30+ the window bounds are reduced by the navigation bar and cutout insets,
            // ignoring visibility. This keeps the size stable whether or not those bars are
            // currently shown.
            Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
            int insetsWidth = insets.left + insets.right;
            int insetsHeight = insets.top + insets.bottom;
            return new Size2(bounds.width() - insetsWidth, bounds.height() - insetsHeight);
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Only non-Activity, non-Application contexts on tablets take this branch. There the
        // orientation comes from the configuration's dp sizes, and the pixel metrics are reordered
        // to match it.
        if (isTablet(context) && !(context instanceof Activity) && !(context instanceof Application)) {
            int orientation = context.getResources().getConfiguration().screenHeightDp;
            int width = context.getResources().getConfiguration().screenWidthDp;
            // The variable named orientation holds screenHeightDp. A ratio above 1 means portrait,
            // so the shorter pixel edge becomes the width. For example, 1280x800 metrics with
            // 800x1280 dp give Size2(800, 1280).
            float ratio = ((float) orientation) / ((float) width);
            if (ratio > 1.0f) {
                return new Size2(Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels));
            }
            return new Size2(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        }
        return new Size2(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Checks whether a package is available and has not been disabled in application settings.
     */
    public static boolean isPackageEnabled(Context context, String pkg) {
        int enableState;
        boolean enable = false;
        if (context != null && pkg != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                enableState = packageManager.getApplicationEnabledSetting(pkg);
                // 0 is COMPONENT_ENABLED_STATE_DEFAULT and 1 is COMPONENT_ENABLED_STATE_ENABLED.
                // Both count as enabled, while the disabled states and unknown packages (which
                // throw) give false.
                if (enableState == 0) {
                    enable = true;
                } else if (enableState == 1) {
                    enable = true;
                }
            } catch (Throwable th) {
                // unknown package: treated as not enabled
            }
        }
        return enable;
    }

    /**
     * Returns the precode directory, creating it if necessary.
     * Non-release builds keep it under the save path instead of the app root directory.
     */
    public static String getPrecodeDir(Context context) {
        String dirPath;
        StringBuilder sb = new StringBuilder();
        sb.append(getAppRootDir(context));
        String str = File.separator;
        sb.append(str);
        sb.append(".precode");
        dirPath = sb.toString();
        // Same split as getSmoothDir: non-release builds use the save path.
        if (!isReleaseBuild(context)) {
            dirPath = StoragePaths.getSaveDirectory(context) + str + ".precode";
        }
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns whether the video clip points to a file inside the clip-material directory.
     */
    public static boolean isInClipMaterialDir(Context context, VideoClip clip) {
        if (clip == null) {
            return false;
        }
        ClipState fileInfo = clip.getMediaInfo();
        if (fileInfo == null) {
            return false;
        }
        String dir = getClipMaterialDir(context);
        String videoPath = fileInfo.getFilePath();
        return videoPath.startsWith(dir);
    }

    /**
     * Returns the debug directory for editor draft files, creating it if necessary.
     */
    public static String getDraftDebugDir(Context context) {
        String dirPath;
        dirPath = getAppRootDir(context) + File.separator + "DraftDebug";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns whether the path is a file URI or an absolute path.
     */
    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("file://") || path.startsWith("/"));
    }

    /**
     * Returns saved video/image draft profile paths sorted from newest to oldest.
     */
    public static List<String> getDraftPaths(Context context, int count) {
        String profileDir = getVideoProfileDir(context);
        List<String> paths = new ArrayList<>();
        FilenameFilter nameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.startsWith("Video_") || name.startsWith("Image_")) && name.endsWith(".profile");
            }
        };
        File dirFile = new File(profileDir);
        File[] files = dirFile.listFiles(nameFilter);
        if (files == null) {
            return paths;
        }
        // The newest file comes first by modification time, so a limited count keeps the most
        // recent drafts.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            // A count of -1 means no limit, and a count of 0 returns an empty list.
            if (count != -1 && paths.size() >= count) {
                break;
            }
            paths.add(file.getAbsolutePath());
            Logger.error("Utils", "draft path=" + file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Returns whether the URI is a Google Photos content URI without an embedded media URI.
     */
    public static boolean isGooglePhotosUri(Uri uri) {
        String uriString = uri.toString();
        return uriString.startsWith("content://com.google.android.apps.photos.contentprovider")
                && Uri.decode(uriString).lastIndexOf("/content://media") < 0;
    }

    /**
     * Returns content URIs for the most recent saved draft profiles.
     */
    public static ArrayList<Uri> getDraftUris(Context context) {
        ArrayList<Uri> draftUris = new ArrayList<>();
        List<String> draftPaths = null;
        try {
            // Failures while listing drafts are swallowed, so feedback still goes out without
            // drafts.
            draftPaths = getDraftPaths(context, 10);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        if (draftPaths != null) {
            for (String origin : draftPaths) {
                draftUris.add(FileProvider.getUriForFile(context, new File(origin)));
            }
        }
        return draftUris;
    }

    /**
     * Returns whether the current device model matches any value in the provided list.
     */
    public static boolean anyDeviceModelMatches(List<String> models) {
        for (String model : models) {
            if (isDeviceModel(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the effect resource directory under the app resource directory, creating it if necessary.
     */
    public static String getEffectsDir(Context context) {
        String dirPath;
        dirPath = getAppRootDir(context) + File.separator + ".res/effects";
        FileUtils.ensureDir(dirPath);
        return dirPath;

    }

    /**
     * Returns whether the current device model matches any value in the provided array.
     */
    public static boolean anyDeviceModelMatches(String[] models) {
        for (String model : models) {
            if (isDeviceModel(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the directory used to store feedback images, creating it if necessary.
     */
    public static String getFeedbackImageDir(Context context) {
        String dirPath;
        dirPath = getAppRootDir(context) + File.separator + ".Feedback_Image";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns whether the device model or device name starts with the given value.
     */
    public static boolean isDeviceModel(String model) {
        // This is a prefix match against either the model or the device code name, so a short
        // value can match many devices.
        return Build.MODEL.startsWith(model) || Build.DEVICE.startsWith(model);
    }

    /**
     * Resolves a content URI to an existing local file path when possible.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // The Google Photos wrapper is unwrapped first, so the local-path and document checks
        // below see the embedded media URI rather than the provider URI.
        Uri resolvedUri = Uri.parse(resolveGooglePhotosUri(uri.toString()));
        if (isLocalPath(resolvedUri.toString())) {
            return PathUtils.uriToPath(resolvedUri);
        }
        // A Google Photos URI that is still present after unwrapping has no embedded media URI,
        // and no file path can be derived from it.
        if (isGooglePhotosUri(resolvedUri)) {
            return null;
        }
        String filePath = null;
        if (DocumentUtil.isDocumentUri(context, resolvedUri)) {
            if ("com.android.providers.media.documents".equals(resolvedUri.getAuthority())) {
                String docId = DocumentUtil.getDocumentId(resolvedUri);
                // Media document ids are expected in the "type:id" form, and only the numeric id
                // after the colon is used as the _id selection argument. An id without a colon
                // makes split[1] out of range.
                String[] split = docId.split(":");
                String id = split[1];
                // This overload always queries the images table, whatever the document type prefix
                // says.
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String selection = "_id=?";
                String[] selectionArgs = {id};
                filePath = queryMediaDataPath(context, contentUri, selection, selectionArgs);
            } else if ("com.android.providers.downloads.documents".equals(resolvedUri.getAuthority())) {
                String downloadId = DocumentUtil.getDocumentId(resolvedUri);
                // The downloads document id is parsed as a number here. A non-numeric id, such as
                // a "raw:" prefixed one, raises NumberFormatException, which is caught and leaves
                // filePath null; this method has no "raw:" branch.
                try {
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(downloadId).longValue());
                    filePath = queryMediaDataPath(context, downloadUri, null, null);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if ("com.android.externalstorage.documents".equals(resolvedUri.getAuthority())) {
                String docId = DocumentUtil.getDocumentId(resolvedUri);
                // External storage ids have the form "volume:relative/path". "primary" maps to the
                // primary external storage directory, and any other volume is searched for under
                // /storage.
                String[] splitExternal = docId.split(":");
                String volume = splitExternal[0];
                String path = splitExternal[1];
                if ("primary".equalsIgnoreCase(volume)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + path;
                    // For the primary volume the result is returned only when the file exists, so
                    // the final existence check below is never reached on this branch.
                    if (FileUtils.exists(filePath)) {
                        return filePath;
                    }
                    return null;
                } else {
                    // Each entry under /storage is tried as a volume root. The first one that
                    // contains the relative path wins, and filePath stays null when none does.
                    File[] cards = new File("/storage").listFiles();
                    if (cards != null) {
                        int i = 0;
                        while (true) {
                            if (i >= cards.length) {
                                break;
                            } else if (!new File(cards[i].getAbsolutePath(), path).exists()) {
                                i++;
                            } else {
                                filePath = cards[i].getAbsolutePath() + "/" + path;
                                break;
                            }
                        }
                    }
                }
            } else {
                try {
                    // For other document providers the raw document id is taken as the path. It
                    // survives only if the existence check below finds a file at that literal
                    // value.
                    filePath = DocumentUtil.getDocumentId(resolvedUri);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                Cursor cursor = context.getContentResolver().query(resolvedUri, new String[]{"_data"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("_data");
                        // getColumnIndex returns -1 when the provider has no _data column. The
                        // range check keeps getString from being called with an invalid index.
                        if (columnIndex < 0 || columnIndex >= cursor.getColumnCount()) {
                            filePath = null;
                        } else {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        // Every branch funnels through this existence check, so callers get either an existing
        // file path or null, never a stale _data value.
        if (FileUtils.exists(filePath)) {
            return filePath;
        }
        return null;
    }

    /**
     * Returns false on Android 7.x devices whose GPU model starts with "Adreno", true otherwise.
     */
    public static boolean isSupportedGpu(Context context) {
        // Returns false only on API 24 or 25 when the stored GPU model starts with "Adreno". Every
        // other combination returns true.
        if ((Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1 && Build.VERSION.SDK_INT != Build.VERSION_CODES.N) || !AppPreferences.getGpuModel(context).startsWith("Adreno")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a content URI to a local video file path when possible.
     */
    public static String getPathFromUriV2(Context context, Uri uri) {
        // Unlike getRealPathFromUri, this check runs before unwrapping, so Google Photos URIs
        // without an embedded media URI return null immediately.
        if (isGooglePhotosUri(uri)) {
            return null;
        }
        String filePath = null;
        try {
            Uri resolvedUri = Uri.parse(resolveGooglePhotosUri(uri.toString()));
            if (isLocalPath(resolvedUri.toString())) {
                return PathUtils.uriToPath(resolvedUri);
            }
            if (DocumentUtil.isDocumentUri(context, resolvedUri)) {
                if ("com.android.providers.media.documents".equals(resolvedUri.getAuthority())) {
                    String docId = DocumentUtil.getDocumentId(resolvedUri);
                    String[] split = docId.split(":");
                    String id = split[1];
                    String selection = "_id=?";
                    String[] selectionArgs = {id};
                    // This variant looks the id up in the video table, so image document ids
                    // resolve to nothing or to the wrong row.
                    Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    filePath = queryVideoDataPath(context, contentUri, selection, selectionArgs);
                } else if ("com.android.providers.downloads.documents".equals(resolvedUri.getAuthority())) {
                    String downloadId = DocumentUtil.getDocumentId(resolvedUri);
                    try {
                        // Downloads ids prefixed with "raw:" already carry an absolute path, which
                        // is returned directly without a query or an existence check.
                        if (downloadId.startsWith("raw:")) {
                            return downloadId.replaceFirst("raw:", "");
                        }
                        Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(downloadId).longValue());
                        filePath = queryVideoDataPath(context, downloadUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("com.android.externalstorage.documents".equals(resolvedUri.getAuthority())) {
                    String docId = DocumentUtil.getDocumentId(resolvedUri);
                    String[] splitExternal = docId.split(":");
                    String type = splitExternal[0];
                    String path = splitExternal[1];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + path;
                    } else {
                        File[] cards = new File("/storage").listFiles();
                        if (cards != null) {
                            int i = 0;
                            while (true) {
                                if (i >= cards.length) {
                                    break;
                                } else if (!new File(cards[i].getAbsolutePath(), path).exists()) {
                                    i++;
                                } else {
                                    // Unlike the primary-volume branch, a secondary-volume hit
                                    // returns immediately. The primary path is returned even when
                                    // the file does not exist, because this method does no final
                                    // existence check.
                                    return cards[i].getAbsolutePath() + "/" + path;
                                }
                            }
                        }
                    }
                } else {
                    try {
                        filePath = DocumentUtil.getDocumentId(resolvedUri);
                    } catch (Exception e2) {
                    }
                }
            } else {
                try {
                    Cursor cursor = context.getContentResolver().query(resolvedUri, new String[]{"_data"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex("_data");
                            if (columnIndex < 0 || columnIndex >= cursor.getColumnCount()) {
                                filePath = null;
                            } else {
                                filePath = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    }
                } catch (Exception e3) {
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // No existence check is made, so the returned path can point to a missing file. Any
        // Throwable along the way leaves filePath at whatever was set last, possibly null.
        return filePath;
    }

    /**
     * Returns whether the value contains only decimal digits.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Returns the filter resource directory under the app root directory, creating it if necessary.
     */
    public static String getFilterDir(Context context) {
        String dirPath = getAppRootDir(context) + File.separator + ".filter";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns false only when the version name has a letter right after the last
     * occurrence of the version code.
     */
    public static boolean isReleaseBuild(Context context) {
        String versionName = getVersionName(context);
        String versionCode = String.valueOf(getVersionCodeCompat(context));
        // A version name of zero or one character counts as a release build.
        if (versionName != null && versionName.length() > 1) {
            // The last occurrence of the numeric version code inside the name is located. For
            // example, name "1.0.45a" with code 45 finds "45" at index 4; the next character 'a'
            // is a letter, so the build is non-release.
            int lastLocateCode = versionName.lastIndexOf(versionCode);
            // When the code is absent or ends the name, as in "1.0.45", there is no following
            // character and the build counts as release.
            if (lastLocateCode < 0 || versionName.length() - 1 < lastLocateCode + versionCode.length()) {
                return true;
            }
            char c = versionName.charAt(lastLocateCode + versionCode.length());
            return !Character.isLetter(c);
        }
        return true;
    }

    /**
     * Returns the font directory under the store directory, creating it if necessary.
     */
    public static String getFontDir(Context context) {
        String dirPath = getAppRootDir(context) + File.separator + ".store" + File.separator + "Font";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns whether any value in the list is contained within the provided string.
     */
    public static boolean containsAny(List<String> list, String input) {
        for (String str : list) {
            if (input.contains(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts the embedded media URI from a Google Photos content URI string when present.
     */
    public static String resolveGooglePhotosUri(String uriString) {
        if (uriString.startsWith("content://com.google.android.apps.photos.contentprovider")) {
            String str = Uri.decode(uriString);
            int index = str.lastIndexOf("content://media");
            if (index < 0 || index > str.length()) {
                index = str.lastIndexOf("file:///");
                if (index < 0 || index > str.length()) {
                    return uriString;
                }
            }
            String newStr = str.substring(index);
            // Markers are tried in this order and the first one found wins. Everything from that
            // marker onward is trimmed, so "/ORIGINAL/NONE" in the example above is removed,
            // leaving ".../media/42".
            String[] pathSegmentArgs = {"/ACTUAL", "/NO_TRANSFORM", "/ORIGINAL", "REQUIRE_ORIGINAL"};
            int offset = -1;
            int length = pathSegmentArgs.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    offset = -1;
                    break;
                }
                String str2 = pathSegmentArgs[i];
                offset = newStr.lastIndexOf(str2);
                // A match at offset 0 is rejected as well as a miss, so the result is never an
                // empty string.
                if (offset <= 0 || offset >= newStr.length()) {
                    i++;
                } else {
                    break;
                }
            }
            // offset is reset to -1 when no marker matched, so the whole decoded substring is then
            // discarded and the original input is returned rather than the partially extracted
            // URI.
            if (offset != -1) {
                return newStr.substring(0, offset);
            }
            return uriString;
        }
        return uriString;
    }

    /**
     * Returns the giphy resource directory for the requested category,
     * creating it if necessary.
     */
    public static String getGiphyDir(Context context, String purpose) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".giphy" + File.separator + purpose;
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Always returns true.
     */
    public static boolean acceptAnyName(String name) {
        return true;
    }

    /**
     * Resolves a content URI to a local file path when possible.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        try {
            if (TextUtils.isEmpty(uri.toString())) {
                return null;
            }
            // Paths behind the two Drive-style authorities below are never resolved to a local
            // path; null is returned for them.
            if (uri.getAuthority() != null) {
                boolean isFile = "com.google.android.apps.docs.storage".equals(uri.getAuthority());
                if (isFile) {
                    return null;
                }
                boolean isOk = "com.google.android.apps.docs.files".equals(uri.getAuthority());
                if (isOk) {
                    return null;
                }
            }
            if (!isLocalPath(uri.toString())) {
                if (DocumentUtil.isDocumentUri(context, uri)) {
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        String docId = DocumentUtil.getDocumentId(uri);
                        String[] split = docId.split(":");
                        String id = split[1];
                        String selection = "_id=?";
                        String[] selectionArgs = {id};
                        // This path resolver queries the audio table for media document ids.
                        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        path = queryDataPath(context, contentUri, selection, selectionArgs);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        String downloadId = DocumentUtil.getDocumentId(uri);
                        try {
                            if (downloadId.startsWith("raw:")) {
                                return downloadId.replaceFirst("raw:", "");
                            }
                            Uri downloadUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(downloadId).longValue());
                            path = queryDataPath(context, downloadUri, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                        String docId = DocumentUtil.getDocumentId(uri);
                        String[] splitExternal = docId.split(":");
                        String type = splitExternal[0];
                        String relativePath = splitExternal[1];
                        if ("primary".equalsIgnoreCase(type)) {
                            path = Environment.getExternalStorageDirectory() + "/" + relativePath;
                        } else {
                            File[] externalCacheDirs = new File("/storage").listFiles();
                            // Unlike the other resolvers, a missing /storage listing returns null
                            // at once for secondary volumes.
                            if (externalCacheDirs == null) {
                                return null;
                            }
                            int i = 0;
                            while (true) {
                                if (i >= externalCacheDirs.length) {
                                    break;
                                } else if (new File(externalCacheDirs[i].getAbsolutePath(), relativePath).exists()) {
                                    path = externalCacheDirs[i].getAbsolutePath() + "/" + relativePath;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                    } else {
                        try {
                            path = DocumentUtil.getDocumentId(uri);
                        } catch (Exception e2) {
                            return null;
                        }
                    }
                } else {
                    path = queryDataPath(context, uri, null, null);
                }
            } else {
                path = PathUtils.uriToPath(uri);
            }
            // The substring call never yields null, so in effect only a null path is rejected
            // here. A path ending in "/" is returned as is.
            if (path == null || path.substring(path.lastIndexOf("/") + 1) == null) {
                return null;
            }
            return path;
        } catch (Throwable th) {
            // Any failure, including a malformed document id, is logged through the analytics
            // helper and turns into a null result.
            ToastUtils2.logException(th);
        }
        return null;
    }

    /**
     * Returns the hot-sticker resource directory under the app root directory,
     * creating it if necessary.
     */
    public static String getHotStickerDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".hotSticker";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Always returns true.
     */
    public static boolean acceptAllPaths(String name) {
        return true;
    }

    /**
     * Converts bytes to lowercase two-digit hexadecimal text.
     */
    private static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        int length = data.length;
        for (int i = 0; i < length; i++) {
            byte b = data[i];
            // Masking with 255 turns negative bytes into 0..255 before the hex conversion. For
            // example, (byte) -1 becomes "ff" and 10 becomes "0a".
            int unsignedByte = b & 255;
            String hex = Integer.toHexString(unsignedByte);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Returns the image directory under the app root directory,
     * creating it if necessary.
     */
    public static String getImageDir(Context context) {
        String appRootDir = getAppRootDir(context);
        String dirPath = appRootDir + File.separator + ".image";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Returns whether the current configuration belongs to a tablet-sized layout.
     */
    public static boolean isTablet(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE && (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return false;
        }
        return true;
    }

    /**
     * Calculates a size with the given ratio whose shorter edge is at least 60, rounded to even edges.
     */
    public static Size2 calculateScaledSize(int width, int height, float displayRatio) {
        float newWidth;
        float newHeight;
        float ratio = ((float) width) / ((float) height);
        // The frame is grown to the display ratio while keeping the original edge along the
        // fitting axis. For example, 1920x1080 at ratio 1.0 gives 1920x1920.
        if (ratio > displayRatio) {
            newWidth = (float) width;
            newHeight = newWidth / displayRatio;
        } else {
            newHeight = (float) height;
            newWidth = newHeight * displayRatio;
        }
        float minSize = Math.min(newWidth, newHeight);
        // Frames whose shorter edge is under 60 are scaled up proportionally. For example, 40x30
        // at ratio 1.0 becomes 40x40, which is scaled by 1.5 to 60x60.
        if (minSize < 60.0f) {
            float scaleRatio = 60.0f / minSize;
            newWidth *= scaleRatio;
            newHeight *= scaleRatio;
        }
        int w = roundToEven(newWidth);
        int h = roundToEven(newHeight);
        return new Size2(w, h);
    }

    /**
     * Resolves a MediaStore URI to its file-system path.
     */
    private static String queryMediaDataPath(Context context, Uri mediaUri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(mediaUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Returns whether the locale is Chinese outside mainland China or uses the Hant script.
     */
    public static boolean isChineseLocale(Locale systemLocale) {
        String language = systemLocale.getLanguage();
        String country = systemLocale.getCountry();
        String script = systemLocale.getScript();
        // Chinese with country CN counts only if the script is Hant. For example zh-TW gives true,
        // zh-CN gives false, and zh-Hant-CN gives true. Non-Chinese languages always give false.
        if (!"zh".equalsIgnoreCase(language) || ("cn".equalsIgnoreCase(country) && !"hant".equalsIgnoreCase(script))) {
            return false;
        }
        return true;
    }

    /**
     * Rounds a positive pixel value upward to the nearest multiple of 16.
     */
    public static int roundUpTo16(double n) {
        // The double is truncated after adding 15, and integer division then floors. For example,
        // 100 becomes 115, then 7, then 112. A value of exactly 16 stays 16.
        return (int) (n + 15.0) / 16 * 16;
    }

    /**
     * Returns the root directory used by the application for local resources and exports.
     */
    public static String getAppRootDir(Context context) {
        return PathUtils.getRootDir(context);
    }

    /**
     * Returns whether the device brand or manufacturer is Xiaomi.
     */
    public static boolean isXiaomiDevice() {
        String brand = RomDetector.getBuildProperty();
        String manufacturer = RomDetector.getSystemProperty();
        // The brand and manufacturer are logged at error level on every call.
        Logger.error("Utils", "brand=" + brand + ", manufacturer=" + manufacturer);
        return RomDetector.matches(brand, manufacturer, "xiaomi");
    }

    /**
     * Rounds a positive pixel value to an even integer.
     */
    public static int roundToEven(double number) {
        int result = (int) Math.round(number);
        // An odd result gets +1. For example, 3.4 rounds to 3 and becomes 4, while 5.6 rounds to 6
        // and stays 6. Negative odd values move toward zero, because % keeps the sign.
        return result + (result % 2);
    }

    /**
     * Returns the package that installed the current application, or "empty" if unavailable.
     */
    public static String getInstallerPackage(Context context) {
        try {
            // The installer name can be null for sideloaded apps. In that case null is returned,
            // and "empty" is only used when the call throws.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return "empty";
    }

    /**
     * Returns whether the application's current locale represents a Chinese language variant.
     */
    public static boolean isChineseLanguage(Context context) {
        String language = getLanguageCode(context);
        // Matched by suffix on the lowercased language code only.
        return language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk");
    }

    /**
     * Normalizes a URI, extracting the embedded media URI from Google Photos content URIs
     * and returning null for Google Photos URIs without one.
     */
    public static Uri normalizeUri(Uri uri) {
        if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
            // isGooglePhotosUri is true only when nothing can be extracted, so that case yields
            // null. Otherwise the embedded media URI replaces the outer one.
            if (!isGooglePhotosUri(uri)) {
                uri = Uri.parse(resolveGooglePhotosUri(uri.toString()));
            } else {
                return null;
            }
        }
        return uri;
    }

    /**
     * Returns the application's normalized language code.
     */
    public static String getLanguageCode(Context context) {
        try {
            Locale locale = getCurrentLocale(context);
            return locale.getLanguage().toLowerCase(Locale.ENGLISH);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Returns the localized string identified by name, or the original name if missing.
     */
    public static String getStringResourceByName(Context context, String aString) {
        try {
            String packageName = context.getPackageName();
            // A missing name yields id 0. getString then throws Resources.NotFoundException, and
            // the name itself is returned.
            int resId = context.getResources().getIdentifier(aString, "string", packageName);
            return context.getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return aString;
        }
    }

    /**
     * Creates required external directories under Instagram's app data folder.
     */
    public static void createInstagramDirs() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.instagram.android";
        File video = new File(path + "/files/videos");
        if (!video.exists()) {
            video.mkdirs();
        }
        File cover = new File(path + "/files/covers");
        if (!cover.exists()) {
            cover.mkdirs();
        }
        File music = new File(path + "/files/music");
        if (!music.exists()) {
            music.mkdirs();
        }
        File renderedVideo = new File(path + "/files/rendered_videos");
        if (!renderedVideo.exists()) {
            renderedVideo.mkdirs();
        }
        File caches = new File(path + "/caches");
        if (!caches.exists()) {
            caches.mkdirs();
        }
    }

    /**
     * Returns the language tag of the context locale, optionally including the region.
     */
    public static String getLocaleName(Context context, boolean full) {
        Locale locale = null;
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return getLanguageTag(locale, full);
    }

    /**
     * Performs a short haptic tick on the provided view.
     */
    public static void performHapticTick(View view) {
        try {
            // The feedback flag asks the platform to ignore the global haptic setting. Any
            // failure is only logged.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks that the app root directory exists and is writable.
     */
    public static boolean ensureDirExists(Activity activity, String dir) {
        // The dir argument is passed as the key describing the save purpose, and the directory
        // actually checked is the app root.
        return checkWritableDir(activity, dir, getAppRootDir(activity));
    }

    /**
     * Returns a language or full language tag from a locale.
     */
    public static String getLanguageTag(Locale locale, boolean full) {
        int it;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (full) {
            // With full set, the cut is made at the last '-'. Otherwise it is made at the first
            // '-'. The country is appended only when no '-' was present, for example "en-US".
            it = language.lastIndexOf('-');
        } else {
            it = language.indexOf('-');
        }
        if (it != -1) {
            return language.substring(0, it);
        }
        if (full && !TextUtils.isEmpty(locale.getCountry())) {
            return language + "-" + locale.getCountry();
        }
        return language;
    }

    /**
     * Returns the resolution label derived from device capability, optionally capped for transcode.
     */
    public static String getResolutionLabel(Context context, boolean transcoding) {
        if (transcoding) {
            return "720P";
        }
        Size2 maxSize = VideoCodecUtils.getOutputSize(context);
        int size = Math.min(maxSize.getWidth(), maxSize.getHeight());
        if (size >= 1440) {
            return "2K";
        }
        if (size >= 1088) {
            return "1080P";
        }
        return "720P";
    }

    /**
     * Validates that the directory exists and is writable, showing an error dialog otherwise.
     *
     * @param key Describes the purpose of saving directory. Nullable.
     */
    public static boolean checkWritableDir(Activity activity, String key, String dir) {
        try {
            File dirFile = new File(dir);
            // Error codes passed to the dialog are 2 when mkdirs fails, 3 when an exception is
            // thrown, and 4 when an existing directory is not writable.
            if (!dirFile.exists()) {
                boolean status = dirFile.mkdirs();
                if (!status) {
                    showSavePathError(activity, key, 2);
                    return false;
                }
            }
        } catch (Exception e) {
            showSavePathError(activity, key, 3);
            e.printStackTrace();
            return false;
        }
        if (!FileUtils.isWritable(dir)) {
            showSavePathError(activity, key, 4);
            return false;
        }
        return true;
    }

    /**
     * Resolves a local file path from a URI, copying the content into the
     * disk-cache directory when no usable local path is found.
     */
    public static String resolveFilePath(Context context, Uri uri) {
        String path = null;
        try {
            path = getRealPathFromUri(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A local path is only used if it exists and is readable. Otherwise, for example with
        // scoped-storage paths, the content is copied into the disk cache through the content
        // resolver.
        if (path == null || !FileUtils.exists(path) || !FileUtils2.canReadFile(path)) {
            try {
                path = downloadToTempFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Formats a file size using binary units.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 below the size. For example, 1536 gives 1, so the
        // result is "1.5 kB". The units array stops at TB, so sizes of 1024 TB or more would index
        // past it.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("###0.##");
        // The separator is forced to '.' so that the output does not change with the device
        // locale.
        decimalFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH) {
            {
                setDecimalSeparator('.');
            }
        });
        double value = ((double) size) / Math.pow(1024, digitGroups);
        return decimalFormat.format(value) + " " + units[digitGroups];
    }

    /**
     * Closes the cursor without propagating cursor cleanup failures to call sites.
     */
    public static void closeCursorSafely(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.warnWithThrowable("Utils", "close fail ", e);
        }
    }

    /**
     * Returns the current locale from the configuration and runtime locale list when available.
     */
    public static Locale getCurrentLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            if (locales != null && locales.size() > 0) {
                locale = locales.get(0);
            }
        }
        return locale;
    }

    /**
     * Resets the ValueAnimator duration scale to 1 through reflection.
     */
    public static void resetAnimatorDurationScale() {
        try {
            // This writes the private static field of ValueAnimator through reflection. When the
            // field cannot be found or set, the exception is only logged and the scale is left
            // unchanged.
            Field f = ValueAnimator.class.getDeclaredField("sDurationScale");
            f.setAccessible(true);
            f.setFloat(null, 1.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether the list contains a null value while treating evaluation failures as unsafe.
     */
    public static boolean containsNull(List list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        try {
            // Some list implementations throw on contains(null), and such a failure counts as
            // containing null.
            return list.contains(null);
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns a locale by its index in the language list; other indexes use the system locale.
     */
    public static Locale getLocaleByIndex(Context context, int i) {
        Locale result = Locale.ENGLISH;
        switch (i) {
            case 0:
                result = Locale.ENGLISH;
                break;
            case 1:
                result = new Locale("ar");
                break;
            case 2:
                result = new Locale("cs");
                break;
            case 3:
                result = new Locale("da");
                break;
            case 4:
                result = Locale.GERMANY;
                break;
            case 5:
                result = new Locale("el");
                break;
            case 6:
                result = new Locale("es");
                break;
            case 7:
                result = new Locale("fa");
                break;
            case 8:
                result = Locale.FRENCH;
                break;
            case 9:
                result = new Locale("hi");
                break;
            case 10:
                result = new Locale("hu");
                break;
            case 11:
                // "in" and "iw" below are the legacy ISO codes that java.util.Locale uses for
                // Indonesian and Hebrew.
                result = new Locale("in");
                break;
            case 12:
                result = new Locale("it");
                break;
            case 13:
                result = new Locale("iw");
                break;
            case 14:
                result = Locale.JAPANESE;
                break;
            case 15:
                result = Locale.KOREAN;
                break;
            case 16:
                result = new Locale("ms");
                break;
            case 17:
                result = new Locale("nl");
                break;
            case 18:
                result = new Locale("pl");
                break;
            case 19:
                result = new Locale("pt");
                break;
            case 20:
                result = new Locale("ro");
                break;
            case 21:
                result = new Locale("ru");
                break;
            case 22:
                result = new Locale("sk");
                break;
            case 23:
                result = new Locale("sv");
                break;
            case 24:
                result = new Locale("th", "TH");
                break;
            case 25:
                result = new Locale("tr");
                break;
            case 26:
                result = new Locale("uk");
                break;
            case 27:
                result = new Locale("ur");
                break;
            case 28:
                result = new Locale("vi");
                break;
            case 29:
                result = Locale.SIMPLIFIED_CHINESE;
                break;
            case 30:
                result = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                result = AppUtils.getSystemLocale();
                // For indexes outside 0..30, a Chinese system locale as defined by isChineseLocale
                // maps to traditional Chinese. Any other system locale is used as is.
                if (AppUtils.isChineseLocale(result)) {
                    result = Locale.TRADITIONAL_CHINESE;
                    break;
                }
                break;
        }
        return result;
    }

    /**
     * Opens the system email chooser with a prepopulated feedback body and attachments.
     *
     * @param exception Optional log content.
     */
    private static void sendFeedbackEmail(Activity activity, List<Uri> attachmentUris, String exception,
                final String title, final boolean fromTermsOfService) {
        StringBuffer result = buildFeedbackBody(activity, exception);
        String keywords = AppEnv.getFeedbackKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            result.append("Keywords: ");
            result.append(keywords);
            result.append("\n");
        }

        String basicInfo = result.toString();
        // Diagnostic text is assembled in this order: the caller's content, device info, optional
        // keywords, then whatever appendDeviceInfo adds.
        basicInfo = InstallChecker.appendDeviceInfo(activity, basicInfo);
        String emailSubject = String.format(Locale.ENGLISH, "%s  V%s",
                title, getVersionName(activity));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "support@mail.example"
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, basicInfo);
        Logger.error(activity.getClass().getSimpleName(), "BasicInfo=" + basicInfo);
        // add logs
        ArrayList<Uri> logUriList = getLogFileUris(activity);
        // add recently-edited draft
        ArrayList<Uri> draftUriList = getDraftUris(activity);
        // Attachments are ordered as caller URIs, then logs, then up to 10 of the newest drafts.
        // EXTRA_STREAM is set only when at least one exists.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (attachmentUris != null) {
            uris.addAll(attachmentUris);
        }
        if (!logUriList.isEmpty()) {
            uris.addAll(logUriList);
        }
        if (!draftUriList.isEmpty()) {
            uris.addAll(draftUriList);
        }
        if (!uris.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // With Gmail installed and enabled, the intent goes straight to it with NEW_TASK.
        // Otherwise the generic chooser lists any app that handles the octet-stream send.
        if (isGmailInstalled(activity)) {
            intent.setPackage("com.google.android.gm");
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.setFlags(flags);
        }
        // Logging is switched on before the chooser starts and is not switched back off here.
        Logger.setEnabled(true);

        activity.startActivity(Intent.createChooser(intent, emailSubject));
    }

    /**
     * Converts density-independent pixels to device pixels.
     */
    public static int dpToPx(Context context, float dp) {
        // The result is truncated toward zero rather than rounded, so 0.5 px becomes 0.
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the log directory under the app root directory, creating it if necessary.
     */
    public static String getLogDir(Context context) {
        String dirPath = getAppRootDir(context) + File.separator + ".log";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Reports a non-fatal exception with the given message.
     */
    public static void reportException(Context context, String message) {
        Context applicationContext = context.getApplicationContext();
        Exception exception = new Exception(message);
        CrashReporter.logReportFailure(applicationContext, exception, false, null, false);
    }

    /**
     * Converts scaled pixels to device pixels.
     */
    public static int spToPx(Context context, int sp) {
        return (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns absolute paths of the .xlog files in the log directory.
     */
    public static List<String> getLogFilePaths(Context context) {
        String dirPath = getLogDir(context);
        String[] xlogFiles = new File(dirPath).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".xlog");
            }
        });
        List<String> logList = new ArrayList<String>();
        if (xlogFiles != null) {
            for (String file : xlogFiles) {
                String path = dirPath + "/" + file;
                logList.add(path);
            }
        }
        return logList;
    }

    /**
     * Opens the feedback email chooser with diagnostic logs and recent drafts attached.
     */
    public static void shareFeedbackEmail(Activity activity, List<Uri> attachmentUris, String exception,
                                          final String title) {
        sendFeedbackEmail(activity, attachmentUris, exception, title, false);
    }

    /**
     * Copies the content of a URI into the file at the given path.
     */
    public static Boolean copyUriToFile(Context context, Uri sourceUri, String destPath) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File destFile = new File(destPath);
        try {
            InputStream is = context.getContentResolver().openInputStream(sourceUri);
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(destFile);
            bos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            // The return inside try still runs the finally block, so all three streams are closed
            // on both success and failure.
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // bos wraps fos, so closing bos already closes fos. This second close is tolerated
            // because closing a closed FileOutputStream is harmless.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns content URIs for the .xlog files in the log directory.
     */
    public static ArrayList<Uri> getLogFileUris(Context context) {
        List<String> pathList = getLogFilePaths(context);
        ArrayList<Uri> logUriList = new ArrayList<Uri>();
        for (String path : pathList) {
            Uri uri = FileProvider.getUriForFile(context, new File(path));
            logUriList.add(uri);
        }
        return logUriList;
    }

    /**
     * On Xiaomi devices, sets whether force dark is allowed on the activity content view.
     */
    public static void setForceDarkAllowed(Activity activity, boolean allowed) {
        try {
            if (!isXiaomiDevice()) {
                return;
            }
            // setForceDarkAllowed exists from API 29, so older versions are skipped. Any failure
            // in the lookup or cast is logged and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int viewId = android.R.id.content;
                ((ViewGroup) activity.findViewById(viewId)).setForceDarkAllowed(allowed);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Copies the URI content into a temp file in the disk-cache directory and returns its path.
     */
    public static String downloadToTempFile(Context context, Uri sourceUri) throws IOException {
        File cacheDir = new File(getDiskCacheDir(context));
        // The MD5 of the URI string is used as the temp-file prefix, and "cloud" is used as the
        // suffix. createTempFile still adds a random part, so repeated calls for the same URI
        // create separate files.
        File tempFile = File.createTempFile(md5(sourceUri.toString()), "cloud", cacheDir);
        Boolean isSuccess = copyUriToFile(context, sourceUri, tempFile.getAbsolutePath());
        // On copy failure the empty temp file is left in the cache directory and null is returned.
        if (isSuccess) {
            return tempFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns 0 for image URIs, 1 for video URIs and -1 otherwise.
     */
    public static int getMediaType(Context context, Uri uri) {
        Logger.error("Utils", "uri=" + uri);
        String mimeType = null;
        int mediaType = -1;
        try {
            mimeType = context.getContentResolver().getType(uri);
            if (mimeType == null) {
                // The content resolver type comes first. After that come the URL extension, the
                // file-name extension, and finally a fixed list of video extensions that
                // MimeTypeMap may not know.
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(extension)) {
                    extension = FileUtils.getExtension(uri.getEncodedPath());
                }
                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    if (mimeType == null) {
                        if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mkv") ||
                                extension.equalsIgnoreCase("webm") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mp4")
                                || extension.equalsIgnoreCase("rmvb") || extension.equalsIgnoreCase("flv") || extension.equalsIgnoreCase("mov")) {
                            mimeType = "video";
                        }
                    }
                }
            }
            if (mimeType != null) {
                // Only the MIME prefix matters. For example, "image/png" gives 0, "video" gives 1,
                // and "audio/mpeg" gives -1.
                if (mimeType.startsWith("image")) {
                    mediaType = 0;
                } else if (mimeType.startsWith("video")) {
                    mediaType = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaType;
    }

    /**
     * Sets the item view cache size and prefetching of the ViewPager2's inner RecyclerView.
     */
    public static void setupViewPagerCache(ViewPager2 pager, int retentionPages, boolean isNetworkResource) {
        // ViewPager2 keeps its RecyclerView as child 0, and this adjustment is skipped silently if
        // that child is missing or of another type.
        View firstView = pager.getChildAt(0);
        if (firstView instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) firstView;
            rv.setItemViewCacheSize(retentionPages);
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            if (lm != null) {
                lm.setItemPrefetchEnabled(isNetworkResource);
            }
        }
    }

    /**
     * Builds a name from the prefix, the current timestamp and the suffix.
     */
    @SuppressLint("SimpleDateFormat")
    public static String buildTimestampName(String prefix, String ext) {
        // The date format is ddMMyyyy_HHmmssSSS in the default locale, so two calls in the same
        // millisecond produce the same name.
        return prefix + new SimpleDateFormat("ddMMyyyy_HHmmssSSS").format(new Date()) + ext;
    }

    /**
     * Returns the music resource directory, creating it if necessary.
     */
    public static String getMusicsDir(Context context) {
        String dirPath = getAppRootDir(context) + File.separator + ".res/musics";
        FileUtils.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * Shares a file URI to the target app, preparing Instagram's folders when needed.
     */
    public static void shareFileToApp(Activity activity, ComponentName componentName,
                                      String appPackage, Uri uri, String className) {
        Intent intent = GalleryIntents.getSendIntent(
                activity, componentName, appPackage, uri, className);
        // Instagram's external data folders are created before launching, and that launch goes
        // through startActivityForResult with request code 20485. Other targets use a plain
        // startActivity.
        boolean isInstagram = TextUtils.equals(appPackage, "com.instagram.android");
        if (isInstagram) {
            createInstagramDirs();
        }
        try {
            if (isInstagram) {
                // Launch failures, such as a missing target activity, are logged and not rethrown.
                activity.startActivityForResult(intent, 20485);
            } else {
                activity.startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.errorWithThrowable("Utils", "shareFile2ThirdlyApp occur exception", throwable);
        }
    }

    /**
     * Formats the timestamp with the given date pattern.
     */
    public static String formatDate(String key, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(key, Locale.ENGLISH);
        return sdf.format(timestamp);
    }

    /**
     * Returns the file name from a local or content URI path.
     */
    public static String getFileName(String uri) {
        return getFileNameFromPath(uri, "");
    }

    /**
     * Shares several file URIs to the target app, preparing Instagram's folders when needed.
     */
    public static void shareFilesToApp(Activity activity, ComponentName componentName,
                                       String appPackage, List<Uri> uris, String className) {
        Intent intent = GalleryIntents.getSendMultipleIntent(
                activity, componentName, appPackage, (ArrayList<Uri>)uris, className);
        boolean isInstagram = TextUtils.equals(appPackage, "com.instagram.android");
        if (isInstagram) {
            createInstagramDirs();
        }
        try {
            if (isInstagram) {
                activity.startActivityForResult(intent, 20485);
            } else {
                activity.startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.errorWithThrowable("Utils", "shareFile2ThirdlyApp occur exception", throwable);
        }
    }

    /**
     * Decodes a URL-safe Base64 string, returning the input on failure.
     */
    public static String base64Decode(String base64) {
        try {
            // Flag 10 is URL_SAFE | NO_WRAP, which must match the flags used in base64Encode.
            // Decoding failures return the input unchanged.
            byte[] bytes = Base64.decode(base64, Base64.URL_SAFE | Base64.NO_WRAP);
            // Bytes are decoded with the platform default charset, which mirrors getBytes in
            // base64Encode.
            return new String(bytes);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return base64;
    }

    /**
     * Returns the file name component from a local path or URI string.
     */
    public static String getFileNameFromPath(String filePath, String defaultName) {
        if (filePath == null) {
            return defaultName;
        }
        String fileName = null;
        int unixSep = filePath.lastIndexOf('/');
        int dosSep = filePath.lastIndexOf(':');
        int fileNameStartIndex = Math.max(unixSep, dosSep);
        if (fileNameStartIndex >= 0) {
            ++fileNameStartIndex;
            int fileNameEndIndex = filePath.lastIndexOf('?');
            fileName = fileNameEndIndex > fileNameStartIndex ? filePath.substring(
                    fileNameStartIndex, fileNameEndIndex) :
                    filePath.substring(fileNameStartIndex);
        }
        // An empty name, for example from a path ending in '/', falls back to defaultName.
        return !TextUtils.isEmpty(fileName) ? fileName : defaultName;
    }

    /**
     * Shows the toast used when a cut result is below the minimum duration.
     */
    public static void showVideoTooShortToast(Context context) {
        // The " > 0.1s" suffix is appended untranslated to the localized hint.
        ToastHelper.showTextDuration(context, context.getResources().getString(
                R.string.video_too_short_after_cut_hint) + " > 0.1s", Toast.LENGTH_SHORT);
    }

    /**
     * Returns the drawable resource id for a drawable name.
     */
    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(
                drawableName, "drawable", context.getPackageName());
    }

    /**
     * Returns the inslide folder on external storage.
     */
    public static String getInslideDir(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/inslide";
        if (FileUtils.exists(path)) {
            return path;
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/inslide";
        }
    }

    /**
     * Shows the storage error dialog for the save path.
     */
    public static void showSavePathError(Activity activity, String where, int errorCode) {
        String error = activity.getResources().getString(R.string.setting_savepath_title);
        String content = activity.getString(R.string.sd_card_error);
        DialogHelper.showDialog(
                activity, where, false, String.format(content, error), errorCode);
    }

    /**
     * Builds a resource URI for a drawable in this application package.
     */
    public static Uri buildDrawableUri(Context context, String drawableName) {
        return new Uri.Builder()
                .scheme("android.resource")
                .authority(context.getPackageName())
                .appendPath("drawable")
                .appendPath(drawableName)
                .build();
    }

    /**
     * Returns the directory used for profile cover images, creating it if required.
     */
    public static String getProfileCoverDir(Context context) {
        String path = PathUtils.getRootDir(context) +
                File.separator + ".ProfileCover";
        FileUtils.ensureDir(path);

        return path;
    }

    /**
     * Creates a gradient drawable with the given orientation, colors and corner radii.
     */
    public static Drawable createGradientDrawable(float[] radius, int[] args,
                                                   GradientDrawable.Orientation orientation) {
        GradientDrawable drawable = new GradientDrawable(orientation, args);
        drawable.setCornerRadii(radius);
        return drawable;
    }

    /**
     * Encodes text as URL-safe Base64 without line wraps, returning the input on failure.
     */
    public static String base64Encode(String str) {
        try {
            return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return str;
    }

    /**
     * Returns the directory where recordings are stored, creating it if necessary.
     */
    public static String getRecordDir(Context context) {
        String path = getAppRootDir(context) + File.separator + ".record";
        FileUtils.ensureDir(path);

        return path;
    }

    /**
     * Resets the font scale and copies the current locales into the configuration before applying it.
     */
    public static void applyLocaleConfig(Context context, Configuration newConfiguration) {
        // fontScale is forced to 1 so text ignores the system font-size setting. The locale list
        // is copied on API 24+ so that the fallback locales survive updateConfiguration.
        newConfiguration.fontScale = 1.0f;
        Configuration configuration = context.getResources().getConfiguration();
        if (VersionUtils.isAtLeastN()) {
            newConfiguration.setLocale(configuration.getLocales().get(0));
            newConfiguration.setLocales(configuration.getLocales());
        } else {
            newConfiguration.setLocale(configuration.locale);
        }
        context.getResources().updateConfiguration(newConfiguration, null);
    }

    /**
     * Converts density-independent pixels to device pixels as a float value.
     */
    public static float dpToPixelsFloat(Context context, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the directory for reversed-video files, creating it if necessary.
     */
    public static String getReverseDir(Context context) {
        String path = getAppRootDir(context) + File.separator + ".reverse";
        FileUtils.ensureDir(path);

        return path;
    }

    /**
     * Uppercases the first letter and lowercases the remaining letters of the view's text.
     */
    public static void capitalizeText(TextView textView, Context context) {
        if (textView == null || context == null) return;
        if(textView.getText() == null) return;

        String text = textView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            // Only the first character is uppercased, and every other character is lowercased. For
            // example, "hELLO world" becomes "Hello world". Default-locale case rules apply.
            text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        textView.setText(text);
    }

    /**
     * Formats milliseconds as MM:SS or HH:MM:SS without tenths.
     */
    public static String formatDuration(long timeMs) {
        return formatTime(timeMs, false);
    }

    /**
     * Returns the directory for screen captures under the save path, creating it if necessary.
     */
    public static String getScreenCaptureDir(Context context) {
        String path = StoragePaths.getSaveDirectory(context)
                + File.separator + ".screenCapture";
        FileUtils.ensureDir(path);

        return path;
    }

    /**
     * Formats milliseconds as MM:SS or HH:MM:SS, optionally with one-tenth precision.
     */
    public static String formatTime(long timeMs, boolean isTenth) {
        long totalSeconds = timeMs / 1000;
        int hours = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds / 60) % 60);
        int seconds = (int) (totalSeconds % 60);
        if (hours == 0 && minutes == 0 && seconds == 0) {
            seconds = 0;
        }
        // Tenths come from the millisecond remainder. For example, 3725450 ms gives 1 h, 2 min, 5
        // s and tenth 4, which formats as "01:02:05.4".
        long tenth = timeMs % 1000 / 100;
        // Below one hour the hours field is dropped. For example, 65000 ms formats as "01:05".
        // Minutes wrap at 60, so the hours field carries the rest.
        if (timeMs < 3600000L) {
            String str = isTenth
                    ? String.format(Locale.ENGLISH, "%02d:%02d.%d", minutes, seconds, tenth)
                    : String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
            return str;
        }
        String str = isTenth
                ? String.format(Locale.ENGLISH, "%02d:%02d:%02d.%d", hours, minutes, seconds, tenth)
                : String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        return str;
    }

    /**
     * Returns the larger of the screen height and the size stored for the current orientation.
     */
    public static int getMaxSurfaceSize(Context context) {
        Size2 screenSize = getScreenSize(context);
        int defaultValue = screenSize.getHeight();
        // The stored size is looked up by the current configuration orientation, and -1 means that
        // no size has been recorded. The result is never below the current screen height.
        Integer storedSize = DeviceUtils.orientationSizes.get(context.getResources().getConfiguration().orientation);
        int value = storedSize == null ? -1 : storedSize.intValue();
        return value > defaultValue ? value : defaultValue;
    }

    /**
     * Returns the directory for persisted application configuration files,
     * creating it if necessary.
     */
    public static String getAppConfigDir(Context context) {
        String path = getAppRootDir(context) + File.separator + ".appConfig";
        FileUtils.ensureDir(path);

        return path;
    }

    /**
     * Returns the long edge of the screen.
     */
    public static int getScreenMaxSize(Context context) {
        Size2 size = getScreenSize(context);
        return Math.max(size.getWidth(), size.getHeight());
    }
}
