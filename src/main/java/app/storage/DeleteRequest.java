/*
 * Deletes a list of file paths and reports the outcome through a callback posted to the UI thread.
 * deleteFiles tries each path through ScopedFileAccess.canWrite, which performs the delete itself,
 * and asks the media scanner to refresh each handled path. If a file cannot be removed and force
 * is set, it stops and reports pending on Android R and later. The caller then calls
 * requestDeleteAccess to show the system MediaStore delete prompt and passes the result code to
 * onActivityResult.
 */
package app.storage;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.jalralin.instashot.InstashotApplication;

import app.util.MediaScanHelper;
import app.util.ThreadUtils;
import app.util2.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteRequest {

    private List<String> paths;
    private boolean forceDelete;
    private String pendingPath;
    private DeleteCallback callback;

    public interface DeleteCallback {
        void onPending();
        void onComplete();
        void onFailure();
    }

    public DeleteRequest(List<String> sources, DeleteCallback callback) {
        this.callback = callback;
        this.paths = sources;
    }

    private void reportFailure() {
        callback.onFailure();
    }

    /**
     * The system delete request exists only from Android R, so older versions go straight to
     * failure.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            callback.onPending();
        else
            callback.onFailure();
    }

    private void reportError() {
        callback.onFailure();
    }

    private void reportComplete() {
        callback.onComplete();
    }

    /**
     * Below Android R this returns without calling any callback.
     */
    public void requestDeleteAccess (Activity activity, int code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return;

        ContentResolver resolver = activity.getContentResolver();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Paths with no matching MediaStore entry are left out of the request.
        for (String path : paths) {
            Uri uri = FileUtils.findMediaUri(activity, path);
            if (uri != null)
                uris.add(uri);
        }

        try {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(resolver, uris);
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    code, null, 0, 0, 0, null);
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    public void deleteFiles(boolean force) {
        forceDelete = force;
        // Error stays true unless at least one path is handled, so an empty list reports an error.
        // With two paths where the first is deleted and the second is not writable and force is
        // off, the result is complete.
        boolean error = true;

        for (String path : paths) {
            File file = null;
            try {
                file = new File(path);
            } catch (Exception e) {
                ThreadUtils.runOnUiThread(() -> reportFailure());
                return;
            }

            // canWrite deletes the file as a side effect. A file that is already gone, including
            // one canWrite could not delete, counts as handled.
            if (ScopedFileAccess.canWrite(InstashotApplication.getAppContext(), file) || !file.exists()) {
                MediaScanHelper.scanFile(InstashotApplication.getAppContext(), path);
                error = false;
            }
            else if (forceDelete) {
                pendingPath = path;
                ThreadUtils.runOnUiThread(() -> requestPermission());
                return;
            }
        }

        if (error)
            ThreadUtils.runOnUiThread(() -> reportError());
        else {
            ThreadUtils.runOnUiThread(() -> reportComplete());
        }
    }

    /**
     * On RESULT_OK the completion callback is posted to the UI thread from a worker thread. Any
     * other result calls onFailure directly on the caller's thread.
     */
    public void onActivityResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            Thread thread = new Thread() {
                private void notifyComplete() {
                    callback.onComplete();
                }

                @Override
                public void run() {
                    super.run();

                    ThreadUtils.runOnUiThread(() -> notifyComplete());
                }
            };
            thread.start();
        }
        else
            callback.onFailure();
    }
}
