/*
 * On API 28 and later, gives every non-main process its own WebView data directory suffix. It then
 * builds candidate file paths under the app data directory for the current process and tries to
 * lock one that exists. If the lock cannot be taken, that file is deleted and recreated empty.
 * Errors in the public method are reported and logged, while errors in the helpers are only
 * printed.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.jalralin.exception.WebViewFixedException;

import app.util.AppLog;
import app.util.ProcessNames;

import app.report.CrashReporter;

import device.DeviceInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

import strings.StringDecoder;

public class WebViewDataDirFixer {

    /**
     * Recreates the file only when the delete succeeded and the file is now absent; errors are
     * printed and swallowed.
     */
    private static void createFileIfNeeded(File file, boolean deleted) {
        try {
            if (deleted && !file.exists())
                file.createNewFile();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static void reportError(Throwable t) {
        try {
            // Wraps the cause in a new exception so both the crash report and the log carry it; a
            // failure while reporting is only printed.
            Throwable exception = new WebViewFixedException(StringDecoder.decode("", ""), t);
            CrashReporter.report(exception);
            AppLog.errorWithStack(StringDecoder.decode("", ""), exception.getMessage(), t);
        } catch (Throwable fe) {
            fe.printStackTrace();
        }
    }

    public static void fixDataDirectory(Context context) {
        // WebView.setDataDirectorySuffix exists from API 28, so earlier versions return without
        // touching anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Set<String> pathSet = new HashSet<>();
            String dataDir = context.getDataDir().getAbsolutePath();
            String primaryPrefix = StringDecoder.decode("", "");
            String secondaryPrefix = StringDecoder.decode("", "");
            String fileName = StringDecoder.decode("", "");
            String processName = ProcessNames.getProcessName(context);
            // A process named differently from the package gets a suffix, and an empty name falls
            // back to the package name.
            if (!TextUtils.equals(context.getPackageName(), processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = context.getPackageName();
                }
                // The platform throws if this runs after a WebView was already used in the
                // process; that exception lands in the outer catch and is reported.
                WebView.setDataDirectorySuffix(processName);
                String processSuffix = StringDecoder.decode("", "") + processName;
                pathSet.add(dataDir + primaryPrefix + processSuffix + fileName);
                // Secondary-prefix paths are added only when DeviceInfo.usesSuffix returns true.
                if (DeviceInfo.usesSuffix()) {
                    pathSet.add(dataDir + secondaryPrefix + processSuffix + fileName);
                }
            } else {// for main process
                // The main process checks both the unsuffixed path and one suffixed with its own
                // name, giving two or four candidates against one or two for other processes.
                String processSuffix = StringDecoder.decode("", "") + processName;
                pathSet.add(dataDir + primaryPrefix + fileName);
                pathSet.add(dataDir + primaryPrefix + processSuffix + fileName);
                if (DeviceInfo.usesSuffix()) {
                    pathSet.add(dataDir + secondaryPrefix + fileName);
                    pathSet.add(dataDir + secondaryPrefix + processSuffix + fileName);
                }
            }
            // only the first existing file is handled
            for (String path : pathSet) {
                // HashSet iteration order is unspecified, so when several candidates exist, the
                // one handled need not be the first added; the loop returns after it.
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                deleteIfUnlocked(file);
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reportError(t);
        }
    }

    @TargetApi(28)
    private static void deleteIfUnlocked(File file) {
        try {
            RandomAccessFile raf = new RandomAccessFile(file, StringDecoder.decode("", ""));
            FileChannel channel = raf.getChannel();
            // tryLock returns null when another program holds an overlapping lock. An overlapping
            // lock held within this JVM throws instead, and the catch below handles that case.
            FileLock lock = channel.tryLock();
            if (lock != null) {
                // The lock was obtained, so it is released and the file stays in place.
                lock.close();
            } else {
                // locked elsewhere: delete and recreate the file
                boolean deleted = file.delete();
                createFileIfNeeded(file, deleted);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any error, including a failed open, an existing file is deleted and then
            // recreated.
            boolean deleted = file.exists() ? file.delete() : false;
            createFileIfNeeded(file, deleted);
        }
    }
}
