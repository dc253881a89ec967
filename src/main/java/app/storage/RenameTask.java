/*
 * Renames a file or directory and reports progress through a callback. The constructor splits the
 * source name into a base name and extension. rename then works on a worker thread: it tries
 * File.renameTo, then a rename through the granted document tree. If both fail, it reports pending
 * on Android R and later when a retry is allowed, or an error otherwise. In the pending case the
 * caller uses requestRenameAccess, which changes the MediaStore display name and may launch a
 * user-consent screen whose result comes back through onActivityResult.
 */
package app.storage;

import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;

import com.jalralin.instashot.InstashotApplication;

import app.ui3.MediaFileUtils;
import app.util.ThreadUtils;
import app.util2.FileUtils;

import java.io.File;

import strings.StringDecoder;

public class RenameTask {

    private String sourcePath, targetPath;
    private String previousPath;
    private RenameCallback callback;
    private String fileName;
    private String extension = "";
    private String parentDir;
    private boolean allowRetry;
    private Object extra;

    public interface RenameCallback {
        void onStart();
        void onPending();
        void onError();
        void onRenamed(String prev, String path, Object extra);
    }

    public RenameTask(String sourcePath, String targetPath, Object extra, RenameCallback callback) {
        this.callback = callback;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.extra = extra;
        parsePaths();
    }

    /**
     * For "photo.jpg" the base name becomes "photo" and the extension ".jpg". ".nomedia" (dot at
     * index 0) and "file." (dot at the end) keep their full name with an empty extension, and
     * directories are never split.
     */
    private void parsePaths() {
        File file = new File(sourcePath);
        fileName = file.getName();
        parentDir = file.getParent();
        if (!file.isDirectory()) {
            int index = fileName.lastIndexOf('.');
            if (index > 0 && index + 1 < fileName.length()) {
                extension = fileName.substring(index);
                fileName = fileName.substring(0, index);
            }
        }

    }

    public void rename (boolean allowRetry) {
        this.allowRetry = allowRetry;
        // onStart runs synchronously on the caller's thread before the worker starts.
        callback.onStart();
        Thread thread = new Thread() {
            private void notifyPending() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    callback.onPending();
                else
                    callback.onError();
            }

            private void notifyError() {
                callback.onError();
            }

            private void notifyRenamed() {
                callback.onRenamed(sourcePath, targetPath, extra);
            }

            @Override
            public void run() {
                File file = new File(sourcePath);
                File target = new File(targetPath);
                boolean directory = file.isDirectory();

                if (!file.renameTo(target)) {
                    // The fallback renames the document in place using only the target's file
                    // name, so it cannot move the file to another directory.
                    if (!ScopedFileAccess.canAccess(InstashotApplication.getAppContext(), file, target.getName())) {
                        // previousPath records the source so a later retry can refer to it.
                        if (allowRetry) {
                            previousPath = sourcePath;
                            ThreadUtils.runOnUiThread(() -> notifyPending());
                        }
                        else {
                            ThreadUtils.runOnUiThread(() -> notifyError());
                        }

                        return;
                    }
                }

                // On success both the old and the new path are passed to the media scanner before
                // onRenamed is posted.
                MediaFileUtils.notifyMediaScanner(InstashotApplication.getAppContext(), sourcePath);
                MediaFileUtils.notifyMediaScanner(InstashotApplication.getAppContext(), targetPath);

                ThreadUtils.runOnUiThread(() -> notifyRenamed());
            }
        };
        thread.start();
    }

    /**
     * Returns true when the rename is done or there is nothing to do, meaning the version is below
     * Android R or no MediaStore entry exists. Returns false when a consent screen was launched or
     * the update failed.
     */
    public boolean requestRenameAccess(Activity activity, int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return true;

        try {
            File file = new File(targetPath);
            ContentResolver resolver = activity.getContentResolver();
            Uri uri = FileUtils.findMediaUri(activity, sourcePath);
            if (uri == null)
                return true;

            ContentValues values = new ContentValues();
            // Only the new file name, without its directory, is written to the MediaStore row.
            values.put(StringDecoder.decode("", ""), file.getName());
            // The update throws SecurityException when the app lacks write access to the item; the
            // recoverable kind carries a user action.
            resolver.update(uri, values, null);

            return true;
        }
        catch (SecurityException securityException) {
            if (securityException instanceof RecoverableSecurityException) {
                RecoverableSecurityException recoverableSecurityException =
                        (RecoverableSecurityException)securityException;

                RemoteAction action = SecurityActions.getUserAction(recoverableSecurityException);
                IntentSender intenderSender = action.getActionIntent().getIntentSender();
                try {
                    // The consent result arrives in the activity with the given request code and
                    // should be passed to onActivityResult.
                    activity.startIntentSenderForResult(intenderSender, code, null, 0, 0, 0, null);
                    return false;
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // False is also returned for a non-recoverable SecurityException or any other exception.
        return false;
    }

    /**
     * After the user agrees, the update is retried on a worker thread. onRenamed is posted only if
     * the retry returns true, otherwise no callback follows. A refused result calls onError on the
     * caller's thread.
     */
    public void onActivityResult(Activity activity, int resultCode, int code) {
        if (resultCode == Activity.RESULT_OK) {
            Thread thread = new Thread() {
                private void notifyRenamed() {
                    callback.onRenamed(sourcePath, targetPath, extra);
                }

                @Override
                public void run() {
                    super.run();

                    if (requestRenameAccess(activity, code)) {
                        ThreadUtils.runOnUiThread(() -> notifyRenamed());
                    }
                }
            };
            thread.start();
        }
        else
            callback.onError();
    }
}
