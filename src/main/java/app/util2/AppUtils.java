/*
 * Static Android helpers that turn content and document uris into file paths, copying the bytes to
 * a temp file when no readable path results. They also build feedback text and a share intent with
 * attached files, work out and create the app's working directories, and launch store pages. Other
 * members convert screen sizes, locales, units, durations and file sizes. Path resolution first
 * rewrites the uri with normalizeUriString, then branches on a content prefix, a document
 * authority or a plain resolver query. Most directory getters join getBaseDir with a subfolder and
 * pass the result to FileUtils.createDirectory on every call.
 */
package app.util2;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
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

import com.jalralin.instashot.FeatureToggle;
import com.jalralin.instashot.FileProvider;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip2;

import app.model.Caption;
import app.screen.RomDetector;
import app.export.AppPrefs;
import app.export.MediaConstants;
import app.project2.DeviceSizeHelper;
import app.report.AnalyticsReporter;

import app.util.AppLog;
import app.util.CrashReporter;
import app.util.DeviceCompat;
import app.util.DeviceInfo;
import app.util.DocumentUtils;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.MemoryUtils;
import app.util.PathUtils;
import app.util.SignatureUtils;
import app.util.StorageInfo;

import geometry.IntSize;

import strings.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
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

public class AppUtils {
    /**
     * Decoded once at class load and shared by the AppLog calls in closeQuietly, listRecentFiles,
     * both share starters, getMediaType and isXiaomiDevice.
     */
    private static final String logTag = StringDecoder.decode("", "");


    /**
     * Reads versionName of this app's own package, and a caught NameNotFoundException yields the
     * empty string. Unlike getVersionNameOrEmpty, a versionName that the package manager reports
     * as null is passed back as null.
     */
    public static String getAppVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns the deprecated int versionCode without looking at the long code, and 0 when the
     * package lookup fails; getVersionCode is the variant that consults DeviceCompat first.
     */
    public static int getVersionCodeLegacy(Context context) {
        try {
            @SuppressWarnings("deprecation")
            final int versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Catches any Exception, not only NameNotFoundException, so a failure anywhere in the lookup
     * or the version check returns 0.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final int v;
            // getLongVersionCode is read only when DeviceCompat.supportsLongVersionCode is true,
            // and the cast to int keeps only the low 32 bits of the long value.
            if (DeviceCompat.supportsLongVersionCode()) {
                v = (int) pi.getLongVersionCode();
            } else {
                @SuppressWarnings("deprecation")
                int legacy = pi.versionCode;
                v = legacy;
            }
            return v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Ignores its argument and returns true on every call.
     */
    public static boolean isSupportedDevice(Context context) {
        return true;
    }


    /**
     * Checks the package named by a StringDecoder constant through isAppEnabled; shareWithChooser
     * uses the answer to decide whether to pin its intent to that package.
     */
    public static boolean isTargetAppEnabled(Context context) {
        return isAppEnabled(context, StringDecoder.decode("", ""));
    }


    /**
     * Both the explicit enabled state and the default state count as enabled, so a package whose
     * setting was never changed passes. The disabled states, a null argument, and any throwable
     * from the package manager, such as for an unknown package, give false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            int state = pm.getApplicationEnabledSetting(packageName);
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        } catch (Throwable e) {
            return false;
        }
    }


    /**
     * Divides the larger screen side by the smaller, so the ratio is at least 1 in either
     * orientation; for example 2400 by 1080 gives about 2.22. The division is in float, so a
     * smaller side of 0 gives Infinity instead of throwing, and each side measures the window
     * separately.
     */
    public static float getScreenAspectRatio(Context context) {
        return (float) AppUtils.getLargerScreenSide(context) / AppUtils.getSmallerScreenSide(context);
    }


    /**
     * Null-safe close that logs a failure from close with its stack instead of letting it
     * propagate.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            AppLog.warnWithStack(logTag, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Prints the throwable's full trace, causes included, into an in-memory writer and returns
     * that text; e must not be null.
     */
    public static String getStackTraceString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.getBuffer().toString();
    }

    /**
     * Resolves a file path for the uri; only paths of existing files are returned.
     */
    public static String resolveFilePath(final Context context, final Uri uri) {
        // normalizeUriString may pull a nested tail out of a percent-encoded uri string, and every
        // later check in this method works on that rewritten form, not on the argument.
        Uri urix = Uri.parse(normalizeUriString(uri.toString()));
        // Strings matching either prefix of isContentUriString go to PathUtils.uriToPath, and its
        // result is returned directly, bypassing the existence check at the end of this method.
        if (isContentUriString(urix.toString())) {
            return PathUtils.uriToPath(urix);
        }
        // isInvalidUri runs after normalization here, on the rewritten uri, whereas
        // resolveVideoPath checks the original argument.
        if (isInvalidUri(urix)) {
            return null;
        }
        String path = null;
        // DocumentProvider
        if (DocumentUtils.isDocumentUri(context, urix)) {
            // For this authority the id is split on a StringDecoder separator and its second part
            // becomes the only selection argument against the external images table. An id without
            // the separator makes split[1] throw, and the exception leaves this method;
            // resolveFileOrCopy catches it.
            if (StringDecoder.decode("", "").equals(urix.getAuthority())) {
                String id = DocumentUtils.getDocumentId(urix);
                String[] split = id.split(StringDecoder.decode("", ""));
                String selection = StringDecoder.decode("", "");
                String[] selectionArgs = new String[]{split[1]};
                path = queryStringColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (StringDecoder.decode("", "").equals(urix.getAuthority())) {
                // The whole id is parsed as a long and appended to a parsed base uri; a
                // non-numeric id makes Long.valueOf throw NumberFormatException out of this
                // method.
                String id = DocumentUtils.getDocumentId(urix);
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse(StringDecoder.decode("", "")),
                        Long.valueOf(id));

                path = queryStringColumn(context, contentUri, null, null);
            } else if (StringDecoder.decode("", "").equals(urix.getAuthority())) {
                // The id splits into a storage type before the separator and a relative path after
                // it.
                String[] fileInfo = DocumentUtils.getDocumentId(urix).split(StringDecoder.decode("", ""));
                String type = fileInfo[0];
                String realPath = fileInfo[1];
                // A type equal to the StringDecoder constant, ignoring case, maps to a path under
                // the primary external storage directory, and any other type is searched for under
                // each child of a fixed directory.
                if (StringDecoder.decode("", "").equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + StringDecoder.decode("", "") + realPath;
                } else {
                    // listFiles returns null when that directory is missing or cannot be read, and
                    // path then stays null.
                    File[] externalCacheDirs = new File(StringDecoder.decode("", "")).listFiles();
                    if (externalCacheDirs != null) {
                        // The first child directory that holds the relative path wins, in
                        // listFiles order, which is not sorted.
                        for (int i = 0; i < externalCacheDirs.length; i++) {
                            File file = new File(externalCacheDirs[i].getAbsolutePath(), realPath);
                            if (file.exists()) {
                                path = externalCacheDirs[i].getAbsolutePath() + StringDecoder.decode("", "") + realPath;
                                break;
                            }
                        }
                    }
                }
            } else {
                // Unknown authorities use the raw document id as the candidate path; the existence
                // check at the end keeps it only if it names an existing file.
                try {
                    path = DocumentUtils.getDocumentId(urix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // MediaStore (and general)
        else {
            // Non-document uris are queried through the content resolver for one column, and the
            // first row's value, if that column is present, becomes the candidate path.
            try {
                Cursor cursor = context.getContentResolver().query(urix,
                        new String[]{StringDecoder.decode(
                                "", "")},
                        null,
                        null,
                        null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(StringDecoder.decode("", ""));
                        // getColumnIndex returns -1 for a missing column, so this guard keeps
                        // getString from being called with an index the cursor lacks.
                        if (index >= 0 && index < cursor.getColumnCount()) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every candidate from the document and query branches must pass FileUtils.fileExists,
        // otherwise null is returned; that null is what makes resolveFileOrCopy fall back to
        // copying.
        if (!FileUtils.fileExists(path)) {
            path = null;
        }

        return path;
    }


    /**
     * A prefix test against two StringDecoder constants; null is rejected before either startsWith
     * runs.
     */
    public static boolean isContentUriString(String uri) {
        return uri != null && (uri.startsWith(StringDecoder.decode("", "")) ||
                uri.startsWith(StringDecoder.decode("", "")));
    }

    /**
     * Tries resolveFilePath first and catches anything it throws. When no path comes back, or the
     * path fails the existence or the readability check, the uri's bytes are copied into a temp
     * file under getRecordDir instead. The result can still be null when copyToTempFile reports a
     * failed copy.
     */
    public static String resolveFileOrCopy(Context context, Uri uri) {
        String filePath = null;
        try {
            filePath = resolveFilePath(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (filePath == null || !FileUtils.fileExists(filePath) ||
                !FileUtils2.canReadFile(filePath)) {
            try {
                filePath = copyToTempFile(context, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }


    /**
     * Only uris whose string starts with a StringDecoder prefix can be rejected: such a uri is
     * invalid when its percent-decoded form holds no occurrence of a StringDecoder marker.
     * normalizeUri calls this before rewriting, and resolveVideoPath before anything else.
     */
    public static boolean isInvalidUri(Uri uri) {
        String uriString = uri.toString();

        if (uriString.startsWith(StringDecoder.decode("", ""))) {
            String uriDecoded = Uri.decode(uriString);
            if (uriDecoded.lastIndexOf(StringDecoder.decode("", "")) < 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * The temp file's prefix is IoUtils.hashKey of the uri string, and File.createTempFile still
     * adds its own random part, so each call creates a new file; createTempFile requires that
     * prefix to be at least three characters long. Returns null when copyUriToFile reports
     * failure.
     */
    public static String copyToTempFile(Context context, Uri uri) throws IOException {
        File tempDir = new File(getRecordDir(context));

        File tempFile = File.createTempFile(IoUtils.hashKey(uri.toString()),
                StringDecoder.decode("", ""), tempDir);

        if (copyUriToFile(context, uri, tempFile.getAbsolutePath())) {
            return tempFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Follows the same branches as resolveFilePath, but isInvalidUri runs on the original uri
     * before normalization, the whole body sits inside a catch of Throwable so any parsing failure
     * gives null, and no existence check is applied to the result.
     */
    public static String resolveVideoPath(final Context context, final Uri uri) {
        if (isInvalidUri(uri)) {
            return null;
        }

        String path = null;
        try {
            Uri urix = Uri.parse(normalizeUriString(uri.toString()));

            if (isContentUriString(urix.toString())) {
                path = PathUtils.uriToPath(urix);
            }
            // DocumentProvider
            else if (DocumentUtils.isDocumentUri(context, urix)) {
                // The second part of the split id is matched against the external video table
                // through queryMediaPath.
                if (StringDecoder.decode("", "")
                        .equals(urix.getAuthority())) {
                    String id = DocumentUtils.getDocumentId(urix);
                    String[] split = id.split(StringDecoder.decode("", ""));
                    String selection = StringDecoder.decode("", "");
                    String[] selectionArgs = new String[]{split[1]};
                    path = queryMediaPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } else if (StringDecoder.decode("", "")
                        .equals(urix.getAuthority())) {
                    String id = DocumentUtils.getDocumentId(urix);
                    try {
                        // Ids beginning with a StringDecoder prefix are returned at once with the
                        // first match removed, and no query runs; replaceFirst treats its pattern
                        // as a regular expression.
                        if (id.startsWith(StringDecoder.decode("", ""))) {
                            return id.replaceFirst(StringDecoder.decode("", ""), "");
                        }
                        // Other ids are parsed as a long, and a NumberFormatException is caught
                        // here, leaving path null.
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse(StringDecoder.decode("", "")),
                                Long.valueOf(id));
                        path = queryMediaPath(context, contentUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (StringDecoder.decode("", "")
                        .equals(urix.getAuthority())) {
                    String[] fileInfo = DocumentUtils.getDocumentId(urix).split(StringDecoder.decode("", ""));
                    String type = fileInfo[0];
                    String realPath = fileInfo[1];
                    if (StringDecoder.decode("", "").equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + StringDecoder.decode("", "") + realPath;
                    } else {
                        File[] externalCacheDirs = new File(StringDecoder.decode("", "")).listFiles();
                        if (externalCacheDirs != null) {
                            // Unlike resolveFilePath, the first child directory holding the
                            // relative path is returned from inside the loop.
                            for (int i = 0; i < externalCacheDirs.length; i++) {
                                File file = new File(externalCacheDirs[i].getAbsolutePath(), realPath);
                                if (file.exists()) {
                                    return externalCacheDirs[i].getAbsolutePath() + StringDecoder.decode("", "") + realPath;
                                }
                            }
                        }
                    }
                } else {
                    // Unknown authorities return the raw document id, or null if reading it
                    // throws.
                    try {
                        return DocumentUtils.getDocumentId(urix);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            // MediaStore (and general)
            else {
                try {
                    Cursor cursor = context.getContentResolver().query(urix,
                            new String[]{StringDecoder.decode("", "")},
                            null,
                            null,
                            null);

                    if (cursor != null) {
                        // The value is kept local so path is assigned only once the cursor has
                        // been closed.
                        String result = null;
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex(StringDecoder.decode("", ""));
                            if (index >= 0 && index < cursor.getColumnCount()) {
                                result = cursor.getString(index);
                            }
                        }
                        cursor.close();
                        path = result;
                    }
                } catch (Exception e) {
                    // ignored, no path
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }


        return path;
    }

    /**
     * Streams the resolver's input for the uri into the output file in 4096-byte chunks, replacing
     * any earlier content of that file. Any throwable, for example from an unreadable uri or a
     * missing output directory, is printed and turns into FALSE.
     */
    public static Boolean copyUriToFile(Context context, Uri uriInput, String filePathOutput) {
        File fileOutput = new File(filePathOutput);

        BufferedInputStream inputStream = null;
        FileOutputStream outputFile = null;
        BufferedOutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(
                    context.getContentResolver().openInputStream(uriInput));

            outputFile = new FileOutputStream(fileOutput);
            outputStream = new BufferedOutputStream(outputFile);

            // read returns -1 only at end of stream, and each write passes exactly len bytes, so a
            // short final chunk is not padded.
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            // flush runs inside the try so a write failure still yields FALSE; the closes in
            // finally would also flush, but their errors are only printed.
            outputStream.flush();
            return Boolean.TRUE;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The streams are closed in finally on both outcomes, each in its own try so one
            // failing close does not skip the others.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // outputStream.close has already closed this stream beneath it, and closing a closed
            // FileOutputStream has no effect.
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return Boolean.FALSE;
    }


    /**
     * Audio-oriented resolution: an empty uri string and two StringDecoder authorities give null
     * before any query, then the content, document and query branches follow with lookups through
     * queryFilePath. Any throwable, including a null uri, is reported through
     * AnalyticsReporter.logThrowable and gives null.
     */
    public static String resolveAnyPath(final Context context, final Uri uri) {
        String path = null;
        try {
            if (TextUtils.isEmpty(uri.toString())) {
                return null;
            }

            if (uri.getAuthority() != null) {
                // Either rejected authority returns null before any resolver query runs.
                if (StringDecoder.decode("",
                        "").equals(uri.getAuthority())) {
                    return null;
                }

                if (StringDecoder.decode("",
                        "").equals(uri.getAuthority())) {
                    return null;
                }
            }

            if (isContentUriString(uri.toString())) {
                path = PathUtils.uriToPath(uri);
            }
            // DocumentProvider
            else if (DocumentUtils.isDocumentUri(context, uri)) {
                if (StringDecoder.decode("",
                        "").equals(uri.getAuthority())) {
                    String id = DocumentUtils.getDocumentId(uri);
                    String[] split = id.split(StringDecoder.decode("", ""));
                    String selection = StringDecoder.decode("", "");
                    String[] selectionArgs = new String[]{split[1]};
                    // Audio documents query the external audio table with the id's second part,
                    // and the result is returned without further checks.
                    return queryFilePath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                } else if (StringDecoder.decode("",
                        "").equals(uri.getAuthority())) {
                    String id = DocumentUtils.getDocumentId(uri);
                    try {
                        // An id ending with a StringDecoder suffix is returned after replaceFirst
                        // removes the first regex match of a pattern; other ids go through the
                        // numeric lookup, whose NumberFormatException is caught.
                        if (id.endsWith(StringDecoder.decode("", ""))) {
                            return id.replaceFirst(StringDecoder.decode("", ""), "");
                        }
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse(StringDecoder.decode("",
                                        "")),
                                Long.valueOf(id));
                        return queryFilePath(context, contentUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (StringDecoder.decode("",
                        "").equals(uri.getAuthority())) {
                    String[] fileInfo = DocumentUtils.getDocumentId(uri).split(StringDecoder.decode("", ""));
                    String type = fileInfo[0];
                    String realPath = fileInfo[1];
                    if (StringDecoder.decode("", "").equalsIgnoreCase(type)) {
                        return Environment.getExternalStorageDirectory() + StringDecoder.decode("", "") + realPath;
                    } else {
                        // A directory that cannot be listed returns null at once, while a listed
                        // one without a matching child falls through with path still null.
                        File[] externalCacheDirs = new File(StringDecoder.decode("", "")).listFiles();
                        if (externalCacheDirs != null) {
                            for (int i = 0; i < externalCacheDirs.length; i++) {
                                File file = new File(externalCacheDirs[i].getAbsolutePath(), realPath);
                                if (file.exists()) {
                                    return externalCacheDirs[i].getAbsolutePath() + StringDecoder.decode("", "") + realPath;
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                } else {
                    try {
                        return DocumentUtils.getDocumentId(uri);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            // MediaStore (and general)
            else {
                // Plain uris go through queryFilePath with no selection.
                path = queryFilePath(context, uri, null, null);
            }

            if (path == null || path.substring(path.lastIndexOf(StringDecoder.decode("", "")) + 1) == null) {
                return null;
            }
            return path;
        } catch (Throwable e) {
            AnalyticsReporter.logThrowable(e);
        }
        return null;
    }

    /**
     * Only uris with a StringDecoder prefix are touched: they are rewritten through
     * normalizeUriString when isInvalidUri passes them and become null otherwise, so callers must
     * handle a null return. Other uris come back as the same object.
     */
    public static Uri normalizeUri(Uri uri) {
        if (uri.toString().startsWith(StringDecoder.decode("",
                ""))) {

            if (!isInvalidUri(uri)) {
                uri = Uri.parse(normalizeUriString(uri.toString()));
            } else {
                uri = null;
            }
        }

        return uri;
    }

    /**
     * For strings with a StringDecoder prefix, the percent-decoded text is searched for the last
     * occurrence of a first marker, or of a second marker when the first is absent. The tail from
     * that position is cut at the first of four removers found past its start. Strings without the
     * prefix come back unchanged.
     */
    public static String normalizeUriString(String uri) {
        if (uri.startsWith(StringDecoder.decode("",
                ""))) {
            String decoded = Uri.decode(uri);
            int posFrom = decoded.lastIndexOf(StringDecoder.decode("", ""));
            if (posFrom < 0 || posFrom > decoded.length()) {
                // A -1 from the first search switches to the second marker.
                posFrom = decoded.lastIndexOf(StringDecoder.decode("", ""));
            }


            // When neither marker occurs, posFrom stays -1 and the original undecoded string is
            // returned by the final return.
            if (posFrom >= 0 && posFrom < decoded.length()) {
                String tail = decoded.substring(posFrom);

                final String[] removers = {StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")};

                // cut the tail at the first marker found after its start
                int i = -1;
                for (String rem : removers) {
                    // Each remover is located by its last occurrence in the tail, and removers are
                    // tried in array order, so the first one present decides the cut even if a
                    // later one lies earlier. Position 0 is skipped, so a remover at the very
                    // start does not empty the tail.
                    int pos = tail.lastIndexOf(rem);
                    if (pos > 0 && pos < tail.length()) {
                        i = pos;
                        break;
                    }

                }
                // For example a tail of length 40 with a remover found at 25 gives its first 25
                // characters; when no remover is found past the start, the original undecoded uri
                // is returned, not the tail.
                if (i != -1) {
                    uri = tail.substring(0, i);
                }
                return uri;
            }
        }


        return uri;
    }


    /**
     * Runs a one-column query and reads the first row. On an empty cursor or a missing column,
     * getString throws, and the catch leaves result null.
     */
    private static String queryStringColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = StringDecoder.decode("",
                "");
        String[] projection = {
                column
        };
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(column);
                result = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close runs after the first try and its catch, so the cursor is closed whether or not
        // reading failed.
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same query-and-read shape as queryStringColumn with its own StringDecoder column, used by
     * resolveVideoPath.
     */
    private static String queryMediaPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = StringDecoder.decode("", "");
        String[] projection = {
                column
        };
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(column);
                result = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same query-and-read shape again, used by every query in resolveAnyPath.
     */
    private static String queryFilePath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = StringDecoder.decode("", "");
        String[] projection = {
                column
        };
        String result = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(column);
                result = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Assembles a multi-line report with the caller's message first, then labelled lines in a
     * fixed order. These cover app version and code, model, app name, OS release, CPU ABI,
     * manufacturer, the AppPrefs bitrate and size limits, display size and density, storage and
     * memory figures, subtitle, default label and time zone. A StringBuffer is returned so
     * shareWithChooser can keep appending.
     */
    public static StringBuffer buildFeedbackBody(Context context, String message) {
        // Free bytes on the movies directory, read up front and converted to megabytes where it is
        // appended.
        final long freeExternalDeviceSpace = StorageInfo.getAvailableBytes(StoragePaths.getMoviesDir(context));
        final String subtitle = AppPrefs.getSubtitle(context);
        // An empty default label is replaced by a StringDecoder constant before it is appended.
        final String defaultMusic = TextUtils.isEmpty(MediaConstants.defaultLabel) ?
                StringDecoder.decode("", "") : MediaConstants.defaultLabel;
        final String currentModel = Build.MODEL;
        final String appTitle = AppPrefs.getName(context);
        final String os = Build.VERSION.RELEASE;
        // Build.CPU_ABI reports only the primary ABI of the device.
        final String deviceCode = Build.CPU_ABI;
        final String manufacturer = Build.MANUFACTURER;
        final int MAX_BITRATE = AppPrefs.getMaxBitrate(context);
        final int MAX_SIZE = AppPrefs.getMaxSize(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final StringBuffer sb = new StringBuffer();
        // A null or empty message adds nothing, so the report then starts directly with the
        // version lines.
        if (!TextUtils.isEmpty(message)) {
            sb.append(message);
            sb.append("\n\n\n\n\n");
        }
        sb.append(StringDecoder.decode("", ""));
        // Locale.ENGLISH keeps the formatting of this line independent of the device language.
        sb.append(String.format(Locale.ENGLISH, StringDecoder.decode("", ""), AppUtils.getVersionNameOrEmpty(context)));
        sb.append(StringDecoder.decode("", ""));
        sb.append(AppUtils.getVersionCode(context));
        sb.append("\n\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(currentModel).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(appTitle).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(os).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(deviceCode).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(manufacturer).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(MAX_BITRATE).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(MAX_SIZE).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(metrics.widthPixels).append(StringDecoder.decode("", ""));
        sb.append(metrics.heightPixels).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(metrics.densityDpi).append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StorageInfo.getDataTotalMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StorageInfo.getExternalTotalMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StorageInfo.getDataFreeMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(StorageInfo.getExternalFreeMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        // Bytes divided twice by 1024 in float give megabytes with a fraction; for example
        // 3221225472 bytes prints as 3072.0.
        sb.append(freeExternalDeviceSpace / 1024f / 1024f);
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(MemoryUtils.getTotalMemoryMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", ""));
        sb.append(MemoryUtils.getFreeMemoryMb());
        sb.append(StringDecoder.decode("", ""));
        sb.append("\n");
        sb.append(StringDecoder.decode("", "")).append(subtitle).append("\n");
        sb.append(StringDecoder.decode("", "")).append(defaultMusic).append("\n");
        // getDisplayName with false and SHORT gives the short standard-time name even while
        // daylight time is in effect.
        sb.append(StringDecoder.decode("", "")).append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).append("\n");

        return sb;
    }


    /**
     * Hex-encodes a digest of the text's bytes in the platform default charset, using the
     * algorithm named by a StringDecoder constant. When that algorithm is unavailable, the decimal
     * String.hashCode is returned instead, so the two cases give differently shaped output.
     */
    public static String hashString(String text) {

        String ret;
        try {
            MessageDigest digest =
                    MessageDigest.getInstance(StringDecoder.decode("", ""));
            digest.update(text.getBytes());
            ret = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            ret = String.valueOf(text.hashCode());
        }
        return ret;
    }

    /**
     * Masking with 0xFF turns negative bytes into 0 to 255, and single digits get a leading zero,
     * so each byte yields exactly two lower-case hex characters; for example -1 becomes ff and 10
     * becomes 0a.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }


    /**
     * Wraps the message in a new Exception so the report carries a stack from this call site, and
     * hands the reporter the application context rather than the caller's.
     */
    public static void reportError(final Context context, final String msg) {
        CrashReporter.logReportFailure(context.getApplicationContext(),
                new Exception(msg), false, null, false);
    }


    /**
     * Starts from the height reported by getScreenMetrics and replaces it with the entry in
     * DeviceInfo.orientationSizes for the current orientation when that entry is larger. A missing
     * entry becomes -1 and never wins, so a height of 2340 with an entry of 1080 returns 2340.
     */
    public static int getMaxSizeForOrientation(Context context) {
        IntSize screenSize = getScreenMetrics(context);
        final int SMALLER = screenSize.getHeight();

        int orientation = context.getResources().getConfiguration().orientation;
        Integer r = DeviceInfo.orientationSizes.get(orientation);
        int override = r == null ? -1 : r;
        return override > SMALLER ? override : SMALLER;
    }


    /**
     * radii follows GradientDrawable.setCornerRadii, eight values as x and y pairs for the
     * top-left, top-right, bottom-right and bottom-left corners.
     */
    public static Drawable createGradientDrawable(float[] radii, int colors[], GradientDrawable.Orientation o) {
        GradientDrawable drawable = new GradientDrawable(o, colors);
        drawable.setCornerRadii(radii);
        return drawable;
    }


    /**
     * True as soon as any entry matches through matchesDevice, and false for an empty array.
     */
    public static boolean matchesDeviceAnyArray(String[] set) {
        for (String string : set) {
            if (matchesDevice(string)) {
                return true;
            }
        }
        return false;
    }


    /**
     * List form of matchesDeviceAnyArray with the same first-match rule.
     */
    public static boolean matchesDeviceAny(List<String> list) {
        for (String string : list) {
            if (matchesDevice(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-sensitive prefix match against both Build.MODEL and Build.DEVICE, so an empty string
     * matches every device.
     */
    public static boolean matchesDevice(String type) {
        return Build.MODEL.startsWith(type) ||
                Build.DEVICE.startsWith(type);
    }

    /**
     * The regex is compiled on each call, and matches requires the whole text to fit it, not a
     * part; null or empty text gives false before compiling.
     */
    public static boolean matchesPattern(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return Pattern.
                compile(StringDecoder.decode("", "")).
                matcher(text).matches();
    }


    /**
     * Concatenates labels and separators from StringDecoder with values in a fixed order. The
     * values are version name, OS release, model, app name, subtitle, installer, signature hash,
     * time zone, free bytes on the movies directory as a raw count, and the current time in
     * milliseconds.
     */
    public static String buildDeviceInfoText(Context context) {
        String toSend = StringDecoder.decode("", "") + AppUtils.getAppVersionName(context);
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + Build.VERSION.RELEASE;
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + Build.MODEL;
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + AppPrefs.getName(context);
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + AppPrefs.getSubtitle(context);
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + AppUtils.getInstallerName(context);
        toSend += StringDecoder.decode("", "");

        toSend += StringDecoder.decode("", "") + SignatureUtils.getSignatureHash(context, StringDecoder.decode("", ""));
        toSend += StringDecoder.decode("", "");
        toSend += StringDecoder.decode("", "") + TimeZone.getDefault().
                getDisplayName(false, TimeZone.SHORT);
        toSend += StringDecoder.decode("", "");
        toSend += StringDecoder.decode("", "") + StorageInfo.getAvailableBytes(StoragePaths.getMoviesDir(context));
        toSend += StringDecoder.decode("", "");
        toSend += StringDecoder.decode("", "") + System.currentTimeMillis();
        return toSend;
    }

    /**
     * Appends a StringDecoder suffix to a string resource and shows the result with the short
     * toast duration.
     */
    public static void showAppToast(Context context) {
        AppToast.showTextDuration(context, context.getResources().getString(R.string.vw) + StringDecoder.decode("", ""), Toast.LENGTH_SHORT);
    }


    /**
     * Public entry to the share flow; it delegates with the last flag set to false.
     */
    public static void shareFilesDefault(Activity context, List<Uri> filePaths, String toSend, String title) {

        shareWithChooser(context, filePaths, toSend, title, false);
    }


    /**
     * Builds the feedback text, adds an optional share note, lets AppDiagnostics append more,
     * formats the title with the version name, and fills a mail-style intent with one recipient,
     * subject and body. It attaches the given uris, the export-cache files and up to ten recent
     * temp files, then opens a chooser. An exception from startActivity propagates to the caller.
     */
    private static void shareWithChooser(Activity context, List<Uri> filePaths, String toSend, String title, boolean trulyShare) {

        StringBuffer feedback = buildFeedbackBody(context, toSend);

        String shareNote = FeatureToggle.getShareNote();

        if (!TextUtils.isEmpty(shareNote)) {
            feedback.append(StringDecoder.decode("", ""));
            feedback.append(shareNote);
            feedback.append("\n");
        }


        // The buffer is replaced by whatever AppDiagnostics.appendDeviceInfo returns for the text
        // so far, not appended to.
        feedback = new StringBuffer(AppDiagnostics.appendDeviceInfo(context, feedback.toString()));


        title = String.format(Locale.ENGLISH, StringDecoder.decode("", ""),
                title, getVersionNameOrEmpty(context));


        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.setType(StringDecoder.decode("", ""));
        intent.putExtra(StringDecoder.decode("", ""), new String[]{
                StringDecoder.decode("", "")
        });
        intent.putExtra(StringDecoder.decode("", ""), title);
        intent.putExtra(StringDecoder.decode("", ""), feedback.toString());


        // The whole body is written to the error log under the caller's class name.
        AppLog.error(context.getClass().getSimpleName(), StringDecoder.decode("", "") + feedback);

        // Both helpers return new lists, never null, so the isEmpty checks below need no null
        // guard.
        ArrayList<Uri> uris = getFileUris(context);
        ArrayList<Uri> recentUris = getRecentFileUris(context);

        // given files first, then the listed files, then the recent ones
        ArrayList<Uri> attachments = new ArrayList<>();
        // filePaths may be null and is then skipped.
        if (filePaths != null) {
            attachments.addAll(filePaths);
        }
        if (!uris.isEmpty()) {
            attachments.addAll(uris);
        }
        if (!recentUris.isEmpty()) {
            attachments.addAll(recentUris);
        }


        // The stream extra is added only when something is attached, so an intent without files
        // carries no empty list.
        if (!attachments.isEmpty()) {
            intent.putParcelableArrayListExtra(StringDecoder.decode("", ""), attachments);
        }


        // Only when the target package is enabled is the intent restricted to it, and setFlags
        // replaces any earlier flags with the new-task flag in that case alone.
        if (isTargetAppEnabled(context)) {
            intent.setPackage(StringDecoder.decode("", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Debug mode in AppLog is switched on globally and stays on after this call returns.
        AppLog.setDebugMode(true);

        context.startActivity(Intent.createChooser(intent, title));
    }


    /**
     * Maps each path from listFilesInDir to a FileProvider uri in listing order; an unlistable
     * directory gives an empty list.
     */
    public static ArrayList<Uri> getFileUris(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String file : listFilesInDir(context)) {
            uris.add(FileProvider.getUriForFile(context, new File(file)));
        }
        return uris;
    }

    /**
     * Asks for at most ten recent files, and any throwable while listing, including from
     * getTempDir, leaves the list empty.
     */
    public static ArrayList<Uri> getRecentFileUris(Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        List<String> recentImages = null;
        try {
            recentImages = listRecentFiles(context, 10);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (recentImages != null) {
            for (String file : recentImages) {
                uris.add(FileProvider.getUriForFile(context, new File(file)));
            }
        }
        return uris;
    }

    /**
     * Lists files in the temp directory whose names start with one of two StringDecoder prefixes
     * and end with a StringDecoder suffix, sorts them by lastModified, and returns up to top
     * absolute paths. top -1 means no limit, and each returned path is also written to the error
     * log.
     */
    public static List<String> listRecentFiles(Context context, final int top) {
        String dir = getTempDir(context);
        File directory = new File(dir);

        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.startsWith(StringDecoder.decode("", "")) ||
                        name.startsWith(StringDecoder.decode("", ""))) &&
                        name.endsWith(StringDecoder.decode("", ""));
            }
        });


        List<String> out = new ArrayList<>();


        if (files != null) {
            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // The arguments are swapped in Long.compare to sort descending, so a file
                    // modified at time 200 comes before one at 100.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });


            for (File file : files) {
                // The limit is tested before adding, so top 0 returns an empty list and top 3
                // stops after three paths.
                if (top != -1 && out.size() >= top) {
                    break;
                }

                out.add(file.getAbsolutePath());
                AppLog.error(logTag, StringDecoder.decode("", "") + file.getAbsolutePath());
            }
        }


        return out;
    }



    /**
     * Compares free megabytes on the data partition with the minimum from FeatureToggle. Below it,
     * a toast is shown, an analytics event is logged and false is returned. Equal values pass, so
     * 500 free against a minimum of 500 returns true.
     */
    public static boolean checkMinimumRequirement(final Context context) {
        float freeSpace = StorageInfo.getDataFreeMb();
        final float MIN_SPACE = FeatureToggle.getRequiredSpace();

        final boolean diskLow = freeSpace < MIN_SPACE;
        if (diskLow) {
            final String msg = context.getResources().getString(R.string.s4
            );

            AppToast.showTextSafe(context, msg);

            AnalyticsReporter.logEvent(context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
            );
        }


        return freeSpace >= MIN_SPACE;
    }

    /**
     * Returns full paths, made of the export cache directory, a StringDecoder separator and the
     * entry name, for entries ending with a StringDecoder suffix. A directory that cannot be
     * listed gives an empty list, and the order is whatever File.list returns.
     */
    public static List<String> listFilesInDir(Context context) {
        String dir = getExportCacheDir(context);
        File directory = new File(dir);

        String[] files = directory.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(StringDecoder.decode("", ""));
            }
        });

        List<String> out = new ArrayList<>();

        if (files != null) {
            for (String file : files) {
                out.add(dir + StringDecoder.decode("", "") + file);
            }
        }


        return out;
    }

    /**
     * Unlike getAppVersionName, returns the empty string for a null or empty versionName as well
     * as for any lookup failure, so callers can call contains or format on it without a null
     * check.
     */
    public static String getVersionNameOrEmpty(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            if (version != null && version.length() > 0) {
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean versionNameContainsTag(Context context) {
        try {
            // Any throwable here gives false, which sends openAppPageForVersion to openAppPage.
            return getVersionNameOrEmpty(context).contains(StringDecoder.decode("", ""));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Picks between the two store launchers by whether the version name carries the StringDecoder
     * tag.
     */
    public static void openAppPageForVersion(Context context, String appId) {
        if (versionNameContainsTag(context)) {
            openAppPageAlternate(context, appId);
        } else {
            openAppPage(context, appId);
        }
    }

    // each attempt runs only if the previous one failed
    public static void openAppPage(Context context, String appId) {
        // Both urls end with appId; the primary one feeds the first two attempts and the fallback
        // only the last.
        String primaryUrl = StringDecoder.decode("", "") + appId;
        String fallbackUrl = StringDecoder.decode("", "") + appId;
        // The first attempt names an explicit activity class in a fixed package, and only
        // ActivityNotFoundException is caught, so any other exception from this startActivity
        // reaches the caller.
        Intent intent = new Intent(StringDecoder.decode("", ""));
        // The new-task flag lets the launch work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        intent.setData(Uri.parse(primaryUrl));
        boolean started;
        try {
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            started = false;
        }
        if (started) {
            return;
        }
        boolean packageStarted = false;
        try {
            // The second attempt names only the package and lets the system pick its matching
            // activity for the same url.
            Intent packageIntent = new Intent(StringDecoder.decode("", ""));
            packageIntent.setPackage(StringDecoder.decode("", ""));
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            packageIntent.setData(Uri.parse(primaryUrl));
            context.startActivity(packageIntent);
            packageStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageStarted) {
            return;
        }
        // The last attempt sets no package, so any app that handles the fallback url may open it;
        // a failure here is only printed.
        try {
            Uri uri = Uri.parse(fallbackUrl);
            Intent fallbackIntent = new Intent(StringDecoder.decode("", ""), uri);
            // setFlags replaces the flags, leaving only the new-task flag.
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallbackIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // each attempt runs only if the previous one failed
    public static void openAppPageAlternate(Context context, String appId) {
        // Same three-step order as openAppPage, with urls, class and packages taken from separate
        // StringDecoder constants.
        String primaryUrl = StringDecoder.decode("", "") + appId;
        String fallbackUrl = StringDecoder.decode("", "") + appId;
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        intent.setData(Uri.parse(primaryUrl));
        boolean started;
        try {
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            started = false;
        }
        if (started) {
            return;
        }
        boolean packageStarted = false;
        try {
            Intent packageIntent = new Intent(StringDecoder.decode("", ""));
            packageIntent.setPackage(StringDecoder.decode("", ""));
            packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            packageIntent.setData(Uri.parse(primaryUrl));
            context.startActivity(packageIntent);
            packageStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageStarted) {
            return;
        }
        try {
            Uri uri = Uri.parse(fallbackUrl);
            Intent fallbackIntent = new Intent(StringDecoder.decode("", ""), uri);
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallbackIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrateOnTouch(View view) {
        try {
            // FLAG_IGNORE_GLOBAL_SETTING asks for the haptic tick even when the system
            // touch-feedback setting is off; failures are printed.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats the title from two string resources and passes generation unchanged to
     * DialogHelper.showMessage; ensureDirExists passes 2, 3 and 4 so its three failure points can
     * be told apart.
     */
    public static void showErrorDialog(Activity context, String msg, int generation) {
        String title = context.getResources().getString(R.string.sn);
        DialogHelper.showMessage(context, msg, false,
                String.format(context.getString(R.string.s3), title)
                , generation);
    }


    /**
     * Runs ensureDirExists on the base directory from getBaseDir.
     */
    public static boolean checkAndCreateDir(Activity activity, String errorMsg) {
        String path = getBaseDir(activity);
        return AppUtils.ensureDirExists(activity, errorMsg, path);
    }

    /**
     * Creates the directory tree when it is missing, then checks that it can be written. A failed
     * mkdirs shows the dialog with 2, an exception with 3, and a path that cannot be written with
     * 4, each returning false. An existing regular file at the path skips creation and is judged
     * only by canWrite.
     */
    public static boolean ensureDirExists(Activity activity, String errorMsg, String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                boolean isDirCreated = file.mkdirs();
                if (!isDirCreated) {
                    AppUtils.showErrorDialog(activity,
                            errorMsg, 2);
                    return false;
                }
            }
        } catch (Exception e) {
            AppUtils.showErrorDialog(activity,
                    errorMsg, 3);
            e.printStackTrace();
            return false;
        }

        // canWrite is checked even right after mkdirs succeeds, so a directory that was created
        // but cannot be written is still reported.
        if (!new File(path).canWrite()) {
            AppUtils.showErrorDialog(activity,
                    errorMsg, 4);
            return false;
        }
        return true;
    }

    /**
     * Every getter built on this method nests under PathUtils.getRootDir, so changing it moves all
     * of those directories together.
     */
    public static String getBaseDir(Context context) {
        return PathUtils.getRootDir(context);
    }

    /**
     * Like the similar getters below, appends a StringDecoder subfolder name and passes the full
     * path to FileUtils.createDirectory on each call before returning it.
     */
    public static String getVideoDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getAudioDir(Context context) {
        String dir = getBaseDir(context) + File.separator
                + StringDecoder.decode("", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getTransitionAudioDir(Context context) {
        // Nested under getAudioDir, so both levels are passed to createDirectory on each call; the
        // leading dot makes the folder hidden in Unix-style listings.
        String dir = getAudioDir(context) + File.separator + ".transition";
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getExportDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getExternalRootDir(Context context) {
        // Rooted at the primary external storage directory, not at getBaseDir.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + StringDecoder.decode("", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getDcimPath(Context context) {
        // Public DCIM directory plus a StringDecoder subfolder; unlike its neighbours this path is
        // not passed to createDirectory, so callers must create it themselves.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM) + File.separator +
                StringDecoder.decode("", "");
    }

    public static String getExportCacheDir(Context context) {
        // listFilesInDir reads the share attachments from this directory.
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getTempDir(Context appContext) {
        // listRecentFiles scans this directory for recent files.
        String dir = getBaseDir(appContext) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getTrashDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getRecordDir(Context context) {
        // copyToTempFile writes its uri copies into this directory.
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getAudioCacheDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getEffectDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getDownloadDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getWorkDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    /**
     * Picks a label to decode: new projects get a fixed one, and others go by the smaller side of
     * DeviceSizeHelper.getPreviewSize, with bands at 1440 or more, 1088 or more, and below. For
     * example a 1080 by 1920 preview has a smaller side of 1080 and takes the last band.
     */
    public static String getResolutionSuffix(Context context, boolean isNewProject) {
        String encoded;
        String key;
        if (isNewProject) {
            encoded = "BjIBUA==";
            key = "";
        } else {
            IntSize previewSize = DeviceSizeHelper.getPreviewSize(context);
            int minSide = Math.min(previewSize.getWidth(), previewSize.getHeight());
            if (minSide >= 1440) {
                encoded = "";
                key = "";
            } else if (minSide >= 1088) {
                encoded = "";
                key = "";
            } else {
                encoded = "";
                key = "";
            }
        }
        return StringDecoder.decode(encoded, key);
    }


    /**
     * True when the clip's media path starts with getProjectDir, and false for a null clip or null
     * media info; the test is a plain string prefix.
     */
    public static boolean isSameProjectDir(Context context, VideoClip2 clip) {
        if (clip == null) {
            return false;
        }
        MediaInfo info = clip.getMediaInfo();
        if (info == null) {
            return false;
        }

        return info.getPath().startsWith(getProjectDir(context));
    }


    public static String getProjectDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getThumbDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getLogDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getBackupDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getStickerDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    /**
     * Uses a subfolder of the base directory when isDefaultVersionName is true and a subfolder of
     * StoragePaths.getMoviesDir otherwise; only the chosen path is passed to createDirectory.
     */
    public static String getFallbackDir(Context context) {
        String path = getBaseDir(context) + File.separator +
                StringDecoder.decode("", "");
        if (!isDefaultVersionName(context)) {
            path = StoragePaths.getMoviesDir(context) + File.separator
                    + StringDecoder.decode("", "");
        }
        FileUtils.createDirectory(path);
        return path;
    }

    /**
     * Same choice between base and movies directory as getFallbackDir, with its own subfolder
     * constants.
     */
    public static String getAlternateFallbackDir(Context context) {
        String path = getBaseDir(context) + File.separator +
                StringDecoder.decode("", "");
        if (!isDefaultVersionName(context)) {
            path = StoragePaths.getMoviesDir(context) + File.separator
                    + StringDecoder.decode("", "");
        }
        FileUtils.createDirectory(path);
        return path;
    }

    public static String getExternalAppDir(Context context) {
        String path = null;
        // Always placed under the movies directory, whatever the version name.
        path = StoragePaths.getMoviesDir(context) + File.separator
                + StringDecoder.decode("", "");
        FileUtils.createDirectory(path);
        return path;
    }


    public static String getCrashDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getCameraDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getTemplateDir(Context context) {
        // Rooted at PathUtils.getInternalDir instead of getBaseDir.
        String dir = PathUtils.getInternalDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getPreviewDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getMusicDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getCoverDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getFilterDir(Context context) {
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "");
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getFontDir(Context context) {
        // Two subfolder levels below the base directory, both passed to createDirectory in one
        // call.
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "") + File.separator + StringDecoder.decode("", "");
        FileUtils.createDirectory(dir);
        return dir;
    }


    public static String getSubDirPath(Context context, String type) {
        // type is appended as given, so separators inside it produce deeper folders.
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "") +
                File.separator + type;
        FileUtils.createDirectory(dir);
        return dir;
    }

    public static String getSubDirForType(Context context, int type) {
        String encoded;
        String key;
        // Type 0 picks one subfolder constant and every other value picks the second.
        if (type == 0) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        String subDir = StringDecoder.decode(encoded, key);
        String dir = getBaseDir(context) + File.separator + StringDecoder.decode(
                "", "") + File.separator + subDir;
        FileUtils.createDirectory(dir);
        return dir;
    }



    /**
     * Looks for the version code's digits at their last position in the version name and checks
     * the character right after them. A letter there means customized and gives false; any other
     * character, no character after, a name shorter than 2 or a code not found all give true. With
     * code 120, 1.2.0-120b gives false while 1.2.0-120 gives true.
     */
    public static boolean isDefaultVersionName(Context context) {
        final String name = AppUtils.getVersionNameOrEmpty(context);
        final String code = AppUtils.getVersionCode(context) + "";

        if (name != null && name.length() > 1) {
            int baseIndex = name.lastIndexOf(code);
            int minLength = (baseIndex + code.length());
            if (baseIndex >= 0 && name.length() - 1 >= minLength) {
                boolean customized = Character.isLetter(name.charAt(baseIndex + code.length()));
                return !customized;
            }
        }
        return true;
    }


    public static String getLanguageCode(Context activity) {
        try {
            Locale currentLocale = getCurrentLocale(activity);
            // Locale.ENGLISH keeps the lower-casing independent of the device language; any
            // throwable gives the empty string.
            return currentLocale.getLanguage().toLowerCase(Locale.ENGLISH);
        } catch (Throwable e) {
            // ignore
        }
        return "";
    }

    /**
     * Looks up a resource by name at runtime; getIdentifier returns 0 for an unknown name,
     * getString then throws Resources.NotFoundException, and the catch returns the name itself.
     */
    public static String getStringByName(Context context, String name) {
        String packageName = context.getPackageName();
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, StringDecoder.decode("", ""), packageName);
            return res.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
            return name;
        }
    }

    /**
     * Prefers the first entry of the configuration's locale list and falls back to the single
     * deprecated locale only when the list is null or empty.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale fallbackLocale = config.locale;

        LocaleList list = config.getLocales();

        return list != null && list.size() > 0 ? list.get(0) : fallbackLocale;
    }

    public static boolean isTabletLayout(Context context) {
        // Masks the screen layout down to its size bits; large and xlarge count as a tablet, while
        // small and normal do not.
        int size = Configuration.SCREENLAYOUT_SIZE_MASK &
                context.getResources().getConfiguration().screenLayout;

        boolean isTablet = size == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                size == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        return isTablet;
    }

    /**
     * Reads the system-wide resources, so any locale applied to the app's own configuration is not
     * reflected here.
     */
    public static Locale getSystemLocale() {
        Resources systemRes = Resources.getSystem();
        Configuration systemConfig = systemRes.getConfiguration();
        Locale fallbackLocale = systemConfig.locale;

        LocaleList list = systemConfig.getLocales();

        return list != null && list.size() > 0 ? list.get(0) : fallbackLocale;
    }


    /**
     * Uses the empty string as the fallback.
     */
    public static String getLastPathSegment(String partialPath) {
        return getLastPathSegment(partialPath, "");
    }

    /**
     * Takes the text after the last slash or colon, whichever is later, and before a question mark
     * that follows it; no separator or an empty result gives fallback. For example a/b:c.mp4?x=1
     * gives c.mp4, and dir/ gives fallback.
     */
    public static String getLastPathSegment(String partialPath, String fallback) {
        if (partialPath == null) {
            return fallback;
        }
        int pos = -1;

        int altPos = partialPath.lastIndexOf('/');
        if (altPos >= 0) {
            pos = altPos;
        }

        altPos = partialPath.lastIndexOf(':');
        if (altPos >= 0) {
            pos = Math.max(altPos, pos);
        }

        String out = null;

        if (pos >= 0) {
            pos += 1;
            int queryPos = partialPath.lastIndexOf('?');
            if (queryPos > pos) {
                out = partialPath.substring(pos, queryPos);
            } else {
                out = partialPath.substring(pos);
            }
        }

        if (TextUtils.isEmpty(out)) {
            out = fallback;
        }

        return out;
    }

    public static void resetAnimatorDurationScale() {
        try {
            // Sets a private field of ValueAnimator, named by a StringDecoder constant, to 1
            // through reflection with a null instance, which works only for a static field; any
            // reflection failure is printed and ignored.
            Field scaleField = ValueAnimator.class.getDeclaredField(StringDecoder.decode("", ""));
            scaleField.setAccessible(true);
            scaleField.setFloat(null, 1f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales by the display density, so 16 dp at density 2.75 gives 44.0.
     */
    public static float dpToPxFloat(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Same conversion truncated toward zero, so 10 dp at density 2.75 gives 27, not 28.
     */
    public static int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Uses the scaled density, so the result also follows the user's font size setting.
     */
    public static int spToPx(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                context.getResources().getDisplayMetrics());
    }


    /**
     * A new SimpleDateFormat per call means no formatter is shared between threads, and English
     * month and day names are used whatever the device language.
     */
    public static String formatDate(String format, long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        return sdf.format(timestamp);
    }

    public static int getSmallerScreenSide(Context context) {
        IntSize screenSize = getScreenMetrics(context);
        return Math.min(screenSize.getWidth(), screenSize.getHeight());
    }

    public static int getLargerScreenSide(Context context) {
        IntSize screenSize = getScreenMetrics(context);
        return Math.max(screenSize.getWidth(), screenSize.getHeight());
    }

    public static int getScreenWidth(Context context) {
        IntSize screenSize = getScreenMetrics(context);
        return screenSize.getWidth();
    }

    /**
     * From API 30, the navigation-bar and display-cutout insets are subtracted from the current
     * window bounds, ignoring visibility, so hidden bars still count. Earlier releases read the
     * default display metrics. On a tablet layout, when the context is neither an Activity nor an
     * Application, width and height are ordered to match the configuration's shape.
     */
    private static IntSize getScreenMetrics(Context context) {
        // The service name comes from StringDecoder, and the result is cast to WindowManager on
        // both paths.
        Object object = context.getSystemService(StringDecoder.decode("", ""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) object;
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();

            Rect bounds = metrics.getBounds();
            Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() |
                            WindowInsets.Type.displayCutout()
            );

            // For example bounds of 1080 by 2400 with an 80 pixel top cutout and a 63 pixel bottom
            // navigation bar give 1080 by 2257.
            final int maxWidth = bounds.width() - insets.left - insets.right;
            final int maxHeight = bounds.height() - insets.top - insets.bottom;

            return new IntSize(maxWidth, maxHeight);
        }

        int measuredWidth = 0;
        int measuredHeight = 0;

        WindowManager windowManager = (WindowManager) object;
        DisplayMetrics dm = new DisplayMetrics();

        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(dm);
        measuredWidth = dm.widthPixels;
        measuredHeight = dm.heightPixels;

        if (!isTabletLayout(context)
                || context instanceof Activity
                || context instanceof Application
                ) {
            return new IntSize(measuredWidth, measuredHeight);
        }

        // on tablets outside an activity, orient the size by the configuration's aspect
        final float ratio = ((float) context.getResources().getConfiguration().screenHeightDp) /
                context.getResources().getConfiguration().screenWidthDp;

        // A ratio above 1 means taller than wide, so width gets the smaller pixel side, and
        // exactly 1 takes the else branch. For example 800 by 1280 dp with metrics of 2560 by 1600
        // gives 1600 by 2560.
        if (ratio > 1f) {
            measuredWidth = Math.min(dm.widthPixels, dm.heightPixels);
            measuredHeight = Math.max(dm.widthPixels, dm.heightPixels);
        } else {
            measuredWidth = Math.max(dm.widthPixels, dm.heightPixels);
            measuredHeight = Math.min(dm.widthPixels, dm.heightPixels);
        }


        return new IntSize(measuredWidth, measuredHeight);
    }

    /**
     * The package manager may report null here when the installer is unknown, and that null is
     * returned as is; any throwable yields a StringDecoder placeholder instead.
     */
    public static String getInstallerName(Context context) {
        String out = "";

        try {
            PackageManager packageManager = context.getPackageManager();
            out = packageManager.getInstallerPackageName(context.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
            out = StringDecoder.decode("", "");
        }

        return out;
    }

    /**
     * Upper-cases the first character and lower-cases the rest in the default locale, so hELLO
     * wORLD becomes Hello world. A null view, context or text, or empty text, leaves the view
     * untouched, and setText replaces any styled text with a plain string.
     */
    public static void capitalizeText(TextView view, Context context) {

        if (view == null || context == null) {
            return;
        }
        if (view.getText() == null) {
            return;
        }

        String input = view.getText().toString();
        if (TextUtils.isEmpty(input)) {
            return;
        }

        try {
            input = input.substring(0, 1).toUpperCase() + input.substring(1, input.length()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setText(input);
    }

    /**
     * ViewPager2 holds its pages in a RecyclerView as its first child; that child's item cache
     * size and its layout manager's prefetch flag are set, and nothing happens when the first
     * child is something else.
     */
    public static void configurePager(ViewPager2 view, int cacheSize, boolean isPrefetchEnabled) {

        View child = view.getChildAt(0);
        if (child instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) child;
            rv.setItemViewCacheSize(cacheSize);
            RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.setItemPrefetchEnabled(isPrefetchEnabled);
            }
        }
    }

    /**
     * A substring test, not equality: true when any item occurs inside source, and an empty item
     * matches every source.
     */
    public static boolean anyContained(List<String> set, String source) {
        for (String item : set) {
            if (source.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first of two locations under external storage when FileUtils.fileExists confirms
     * it, otherwise the second without any check.
     */
    public static String getPreferredStoragePath(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + StringDecoder.decode("", "")
                + StringDecoder.decode("", "");

        if (FileUtils.fileExists(path)) {
            return path;
        }

        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + StringDecoder.decode("", "")
                + StringDecoder.decode("", "");
    }


    /**
     * Runs mkdirs for five subfolders of one root under external storage, skipping those that
     * already exist.
     */
    public static void ensureStorageDirs() {
        final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + StringDecoder.decode("", "");

        File file = new File(rootDir + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(rootDir + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(rootDir + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(rootDir + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(rootDir + StringDecoder.decode("", ""));
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * A null context passes null on, and formatLocale then uses Locale.getDefault.
     */
    public static String getLanguageTag(Context context, boolean isFineLocale) {
        Locale locale = context != null ? context.getResources().getConfiguration().locale :
                null;
        return formatLocale(locale, isFineLocale);
    }

    /**
     * A language code normally holds no hyphen, so pos is usually -1. The coarse form then returns
     * just the language, and the fine form appends a StringDecoder separator and the country when
     * there is one; for en_US the fine result is en, the separator, then US.
     */
    public static String formatLocale(Locale locale, boolean isFineLocale) {
        locale = locale == null ? Locale.getDefault() : locale;
        String language = locale.getLanguage();

        // determine split language and country
        int pos = 0;
        if (isFineLocale) {
            pos = language.lastIndexOf('-');
        } else {
            pos = language.indexOf('-');
        }
        // if '-' symbol is found, substring it
        if (pos != -1) {
            language = language.substring(0, pos);
        } else if (isFineLocale
                && !TextUtils.isEmpty(locale.getCountry())) {
            // add country to language
            language += StringDecoder.decode("", "") + locale.getCountry();
        }
        return language;
    }

    /**
     * Adds 15 and truncates, then rounds down to a multiple of 16, so 100.0 gives 112 and 96.0
     * stays 96. The fraction is dropped after the addition, so 96.5 also gives 96.
     */
    public static int roundUpTo16(double value) {
        return (((int) (value + 15)) / 16) * 16;
    }

    /**
     * Rounds to the nearest integer, then adds the remainder modulo 2, so odd results move away
     * from zero: 7.4 gives 8, 6.6 gives 8 and 5.0 gives 6. For a negative odd value Java's
     * remainder is -1, so -3.0 gives -4.
     */
    public static int roundToEven(double value) {
        int out = (int) Math.round(value);
        out += (out % 2);
        return out;
    }

    /**
     * Wider than the target ratio keeps the width and sets the height to width over ratio,
     * otherwise the height is kept and the width becomes height times ratio. The result is scaled
     * up so its smaller side is at least 60, and each side goes through roundToEven. For example
     * 1920 by 1080 at ratio 1 gives 1920 by 1920, and 40 by 30 gives 60 by 60.
     */
    public static IntSize computeResizeSize(int width, int height, float targetAspectRatio) {
        float out_width;
        float out_height;

        if (width / (float) height > targetAspectRatio) {
            out_height = width / targetAspectRatio;
            out_width = width;
        } else {
            out_height = height;
            out_width = height * targetAspectRatio;
        }

        if (Math.min(out_width, out_height) < 60.0F) {
            float extra = 60.0F / Math.min(out_width, out_height);
            out_width *= extra;
            out_height *= extra;
        }

        int w = AppUtils.roundToEven(out_width);
        int h = AppUtils.roundToEven(out_height);

        return new IntSize(w, h);
    }

    /**
     * Returns true for every argument.
     */
    public static boolean isSupportedLanguage(String languageCode) {
        return true;
    }


    /**
     * Returns true for every argument.
     */
    public static boolean isSupportedTag(String languageTag) {
        return true;
    }

    /**
     * True when the language equals a StringDecoder code, ignoring case, and either the country
     * differs from one constant or the script equals another; any other language gives false.
     * getLocaleByIndex relies on it for its fallback.
     */
    public static boolean prefersTraditionalChinese(Locale l) {
        String language = l.getLanguage();
        String country = l.getCountry();
        String script = l.getScript();

        if (StringDecoder.decode("", "").equalsIgnoreCase(language) &&
                (!StringDecoder.decode("", "").equalsIgnoreCase(country)
                        || StringDecoder.decode("", "").equalsIgnoreCase(script)
                )
        ) {
            return true;
        }
        return false;
    }


    /**
     * Tests the lower-cased language from getLanguageCode against three StringDecoder suffixes.
     */
    public static boolean hasListedLanguageSuffix(Context context) {
        String language = getLanguageCode(context);
        return (language.endsWith(StringDecoder.decode("", ""))
                || language.endsWith(StringDecoder.decode("", ""))
                || language.endsWith(StringDecoder.decode("", "")));
    }

    /**
     * Builds the send-multiple intent through GalleryIntents. When prompt equals a StringDecoder
     * value, the storage folders are created first and the activity is started for result with
     * request code 20485; otherwise it is started plainly. Any throwable from starting is printed
     * and logged, not rethrown.
     */
    public static void startShareActivityWithList(Activity context, ComponentName sender, String prompt, List<Uri> uris, String receiver) {
        Intent intent = app.util3.GalleryIntents.getSendMultipleIntent(context, sender, prompt, (ArrayList) uris, receiver);

        boolean isTextShared = TextUtils.equals(prompt, StringDecoder.decode("", ""));
        if (isTextShared) {
            AppUtils.ensureStorageDirs();
        }
        try {
            if (isTextShared) {
                context.startActivityForResult(intent, 20485);
            } else {
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Single-uri counterpart of startShareActivityWithList; after a successful start it also posts
     * a new Caption event through EventBusHelper, and that post is skipped when the start throws.
     */
    public static void startShareActivity(Activity context, ComponentName sender, String prompt, Uri filePad, String receiver) {
        Intent intent = app.util3.GalleryIntents.getSendIntent(context, sender, prompt, filePad, receiver);

        boolean isTextShared = TextUtils.equals(prompt, StringDecoder.decode("", ""));
        if (isTextShared) {
            AppUtils.ensureStorageDirs();
        }


        try {
            if (isTextShared) {
                context.startActivityForResult(intent, 20485);
            } else {
                context.startActivity(intent);
            }
            EventBusHelper.getInstance().postEvent(new Caption());
        } catch (Throwable e) {
            e.printStackTrace();
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), e);
        }
    }

    /**
     * Null and empty lists give false. If contains itself throws, as a list that forbids null
     * elements may do, the method answers true.
     */
    public static boolean listHasNull(List list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        try {
            return list.contains(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Decodes URL-safe Base64 without line wrapping into a String in the platform default charset.
     * Invalid input makes Base64.decode throw IllegalArgumentException, and the input is then
     * returned unchanged.
     */
    public static String decodeBase64(String s) {
        String result = s;
        try {
            byte[] decoded = Base64.decode(s, Base64.URL_SAFE | Base64.NO_WRAP);
            result = new String(decoded);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encodeBase64(String s) {
        String result = s;
        try {
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP leaves out line breaks; a
            // null input throws inside the try and null is returned.
            result = Base64.encodeToString(s.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The table of 31 locales is rebuilt on each call, with index 0 English, 4 Germany, 14
     * Japanese and 30 Traditional Chinese. Any index outside 0 to 30, such as -1, falls back to
     * the system locale, unless prefersTraditionalChinese accepts it, in which case
     * TRADITIONAL_CHINESE is returned.
     */
    public static Locale getLocaleByIndex(Context context, final int index) {
        final Locale[] locales = {
                Locale.ENGLISH,
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                Locale.GERMANY,
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                Locale.FRENCH,
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                Locale.JAPANESE,
                Locale.KOREAN,
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                new Locale(StringDecoder.decode("", "")),
                Locale.SIMPLIFIED_CHINESE,
                Locale.TRADITIONAL_CHINESE
        };

        if (index >= 0 && index < locales.length) {
            return locales[index];
        }

        // defaults to system
        Locale system = getSystemLocale();
        if (!prefersTraditionalChinese(system)) {
            return system;
        }
        return Locale.TRADITIONAL_CHINESE;
    }

    /**
     * Sets the app's medium font on the text view.
     */
    public static void applyFont(TextView view, Context context) {
        view.setTypeface(app.util.FontCache.getTypeface(context, "Roboto-Medium.ttf"));
    }

    @SuppressLint("SimpleDateFormat")
    public static String buildTimestampName(String prefix, String suffix) {
        // The current time is formatted with a StringDecoder pattern in the default locale and
        // time zone and placed between prefix and suffix, so two calls within the pattern's
        // smallest unit give the same name.
        return prefix + new SimpleDateFormat(StringDecoder.decode("", "")).format(new Date()) + suffix;
    }


    /**
     * Shares plain text made of a string resource followed by a formatted link; Html.fromHtml and
     * toString strip the markup and resolve entities before the text is sent through a chooser.
     */
    public static void shareAppLink(Activity context) {
        Intent sendIntent = new Intent(StringDecoder.decode("", ""));
        sendIntent.setType(StringDecoder.decode("", ""));
        sendIntent.putExtra(StringDecoder.decode("", ""), context.getString(R.string.st));
        final String text = Html.fromHtml(context.getString(R.string.ss)
                + String.format(StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", ""))
        ).toString();
        sendIntent.putExtra(StringDecoder.decode("", ""), text);
        context.startActivity(Intent.createChooser(sendIntent,
                context.getString(R.string.st)));

    }

    /**
     * Returns 0 or 1 for two StringDecoder MIME prefixes, and -1 for anything else or on failure.
     * The resolver's type comes first; without it the extension is taken from the encoded path by
     * MimeTypeMap or else IoUtils and mapped to a type. Eight listed extensions get a fixed type
     * when the map has none.
     */
    public static int getMediaType(Context context, Uri uri) {
        // Every call writes the uri to the error log.
        AppLog.error(logTag, StringDecoder.decode("", "") + uri);
        int mediaType = -1;
        try {
            ContentResolver cR = context.getContentResolver();

            String type = cR.getType(uri);

            if (type == null) {
                String extension =
                        MimeTypeMap.getFileExtensionFromUrl(uri.getEncodedPath());
                if (TextUtils.isEmpty(extension)) {
                    extension = IoUtils.getFileExtension(uri.getEncodedPath());
                }

                if (extension != null) {
                    type =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    // extensions the system map does not know
                    if (type == null
                            && ((extension.equalsIgnoreCase(StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("",
                            "")) || extension.equalsIgnoreCase(
                            StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("", ""))
                            || extension.equalsIgnoreCase(StringDecoder.decode("",
                            ""))))
                    ) {
                        type = StringDecoder.decode("", "");
                    }
                }
            }

            if (type != null) {
                // The prefixes are tested in order, so a type matching the first never reaches the
                // second check.
                if (type.startsWith(StringDecoder.decode("", ""))) {
                    mediaType = 0;
                } else if (type.startsWith(StringDecoder.decode("",
                        ""))) {
                    mediaType = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaType;
    }

    /**
     * Sets font scale 1 on the given configuration in place and copies the locale, or the whole
     * locale list when DeviceCompat allows it, from the context's current configuration. The
     * deprecated updateConfiguration then applies it, with null display metrics.
     */
    public static void resetFontScaleAndLocale(Context context, final Configuration configuration) {
        configuration.fontScale = 1.0f;
        Configuration c = context.getResources().getConfiguration();

        if (DeviceCompat.supportsLocaleList()) {
            configuration.setLocale(c.getLocales().get(0));
            configuration.setLocales(c.getLocales());
        } else {
            configuration.setLocale(c.locale);
        }
        context.getResources().updateConfiguration(configuration, null);
    }


    /**
     * Looks up a resource by name in this package under a StringDecoder type; 0 means not found.
     */
    public static int getResourceId(Context context, String code) {
        return context.getResources().getIdentifier(code, StringDecoder.decode("", ""),
                context.getPackageName()
        );
    }

    /**
     * Builds the scheme, then the package name as authority, then two path segments, a fixed one
     * followed by name; appendPath encodes name, so a slash inside it stays within one segment.
     */
    public static Uri buildResourceUri(Context context, String name) {
        return new Uri.Builder().scheme(StringDecoder.decode("", ""))
                .authority(context.getPackageName())
                .appendPath(StringDecoder.decode("", ""))
                .appendPath(name)
                .build();
    }


    /**
     * AbsoluteSizeSpan sizes are in pixels because the dip flag is not passed. Each range includes
     * its start and excludes its end, and setSpan throws when a range lies outside the text.
     */
    public static Spannable buildSizedSpannable(String text,
                                                int pos0, int pos1, int size0,
                                                int pos2, int pos3, int size2) {
        Spannable wordtoSpan = new SpannableString(text);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(size0), pos0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new AbsoluteSizeSpan(size2), pos2, pos3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return wordtoSpan;
    }


    /**
     * Formats without the tenths of a second.
     */
    public static String formatDuration(long timeInMilliseconds) {
        return formatTime(timeInMilliseconds, false);
    }

    /**
     * Splits the milliseconds into hours, minutes within the hour, seconds within the minute and
     * tenths from ms / 100. Under one hour only minutes and seconds go into the pattern, and from
     * one hour on hours are added; for example 3723456 ms gives 1 hour, 2 minutes, 3 seconds and 4
     * tenths.
     */
    public static String formatTime(long millSeconds, boolean includeMs) {
        // The division happens before the int cast, so seconds stay exact up to Integer.MAX_VALUE
        // seconds, about 68 years.
        int seconds = (int) (millSeconds / 1000);
        int minutes = seconds / 60;
        int hours = minutes / 60;

        minutes = minutes % 60;
        long ms = millSeconds % 1000;
        seconds = seconds % 60;

        if (hours == 0 && minutes == 0 && seconds == 0) {
            seconds = 0;
        }

        String time = "";
        // The hour form starts at exactly 3600000 ms, so 3599999 still prints as 59 minutes and 59
        // seconds.
        if (millSeconds < (3600 * 1000)) {
            if (includeMs) {

                time = String.format(
                        Locale.ENGLISH,

                        StringDecoder.decode("",
                                ""),
                        minutes, seconds, (ms / 100));
            } else {
                time = String.format(
                        Locale.ENGLISH,

                        StringDecoder.decode("",
                                ""),
                        minutes, seconds);

            }
        } else {
            if (includeMs) {

                time = String.format(
                        Locale.ENGLISH,

                        StringDecoder.decode("",
                                ""),
                        hours, minutes, seconds, (ms / 100));
            } else {
                time = String.format(
                        Locale.ENGLISH,

                        StringDecoder.decode("",
                                ""),
                        hours, minutes, seconds);

            }
        }

        return time;
    }


    /**
     * Picks one label per band, with bounds below 15, exactly 15, then at most 30, 60, 300, 600,
     * 1800, 3600 and 7200, and above; for example 45 falls in the at-most-60 band, and 15 has a
     * band of its own.
     */
    public static String getDurationLabel(int duration) {
        String encoded;
        String key;
        if (duration < 15) {
            encoded = "";
            key = "";
        } else if (duration == 15) {
            encoded = "";
            key = "";
        } else if (duration <= 30) {
            encoded = "";
            key = "";
        } else if (duration <= 60) {
            encoded = "";
            key = "";
        } else if (duration <= (5 * 60)) {
            encoded = "";
            key = "";
        } else if (duration <= (10 * 60)) {
            encoded = "";
            key = "";
        } else if (duration <= (30 * 60)) {
            encoded = "";
            key = "";
        } else if (duration <= (1 * 60 * 60)) {
            encoded = "";
            key = "";
        } else if (duration <= (2 * 60 * 60)) {
            encoded = "";
            key = "";
        } else {
            encoded = "";
            key = "";
        }
        return StringDecoder.decode(encoded, key);
    }

    /**
     * The unit index is how many times 1024 fits, from log10(size) / log10(1024). The size is
     * divided by that power and formatted with a dot as the decimal separator, so 1536 bytes gives
     * index 1 and the value 1.5. Sizes of zero or less return a fixed label, and with five units a
     * size of 1024 to the fifth power or more throws ArrayIndexOutOfBoundsException.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return StringDecoder.decode("", "");
        }
        final String[] units = new String[]{
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        };

        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat dec = new DecimalFormat(StringDecoder.decode("", ""));
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        dfs.setDecimalSeparator('.');
        dec.setDecimalFormatSymbols(dfs);

        return dec.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Acts only when the ROM check in isXiaomiDevice matches and on API 29 or later, setting
     * force-dark on the activity's content view; any throwable, such as a missing content view, is
     * printed.
     */
    public static void setForceDarkAllowed(Activity context, boolean allowed) {
        try {
            if (!isXiaomiDevice()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((ViewGroup) context.findViewById(android.R.id.content)).setForceDarkAllowed(allowed);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two properties through RomDetector, logs both, and asks RomDetector.matches whether
     * they match a StringDecoder value.
     */
    public static boolean isXiaomiDevice() {
        String rootKey = RomDetector.getSystemProperty();
        String key2 = RomDetector.getBuildProperty();
        AppLog.error(logTag, StringDecoder.decode("", "") + rootKey + StringDecoder.decode("", "") + key2);

        return RomDetector.matches(rootKey, key2,
                StringDecoder.decode(
                        "", ""));
    }

}
