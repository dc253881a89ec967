/*
 * Holds what one share needs: the activity, the callback, the file path, the MIME type and an
 * optional bitmap. It also keeps a Handler on the main looper, through which a pending share
 * Runnable can be queued. Either an activity result for request code 12293 or a call to release()
 * removes that queued Runnable and clears the field.
 */
package app.util3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.util.Logger;

public abstract class BaseShareHelper {
    private final String tag = "BaseShareHelper";
    AppCompatActivity activity;
    ShareCallback callback;
    Handler handler;
    Runnable pendingShare;

    String filePath;
    String mimeType;

    Bitmap image;

    BaseShareHelper(AppCompatActivity activity, ShareCallback callback, String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.activity = activity;
        this.callback = callback;
        // Runnables posted through this handler run on the main (UI) thread, whatever thread built
        // the helper.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public interface ShareCallback {
        void onFinishOrCancel(boolean finished);

        void onShareCancelled();

        void onShareAppClipClicked();

        void onSaveSuccess();

        void onSaveFailed();
    }

    /**
     * Nulling the field after removal makes a second call do nothing, and the error log is written
     * only when something was actually removed.
     */
    private void cancelPendingShare() {
        if (pendingShare != null) {
            Logger.error(tag, "remove pending share runnable after unsetup");
            handler.removeCallbacks(pendingShare);
            pendingShare = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.error(tag, "onActivityResult, request" + requestCode);
        // Only this request code cancels the pending share; results for every other code are
        // logged and otherwise ignored.
        if (requestCode == 12293) {
            cancelPendingShare();
        }
    }

    /**
     * Removes any still-queued share Runnable so it cannot run after the owner has released this
     * helper.
     */
    public void release() {
        cancelPendingShare();
    }
}
