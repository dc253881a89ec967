/*
 * Holds the activity, callback, title, subtitle and a bitmap for one result flow, and owns a
 * Handler bound to the main looper on which a pending Runnable may be queued. onResult logs every
 * incoming request code and, only for request code 12293, removes that pending Runnable. release
 * removes it whatever happened before. The nested Callback interface declares no methods.
 */
package app.util2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppLog;

import strings.StringDecoder;

abstract public class ActivityResultHelper {
    private final String logTag = StringDecoder.decode("", "");

    String title;
    String subtitle;
    AppCompatActivity activity;
    Callback callback;

    /**
     * Created on the main looper in the constructor, so removeCallbacks in cancelPending works on
     * the main thread's message queue.
     */
    Handler handler;
    Runnable pendingTask;

    Bitmap bitmap;

    ActivityResultHelper(AppCompatActivity activity, Callback callback, String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.activity = activity;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Logs, takes the Runnable out of the handler queue and clears the reference, so a second call
     * finds null and does nothing.
     */
    private void cancelPending() {
        if (pendingTask != null) {
            String tag = logTag;
            String message = StringDecoder.decode("", "");
            AppLog.error(tag, message);
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        AppLog.error(logTag, StringDecoder.decode("", "") + requestCode);
        switch (requestCode) {
            case 12293:
                cancelPending();
                break;
        }
    }

    public void release() {
        cancelPending();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public interface Callback {
    }
}
