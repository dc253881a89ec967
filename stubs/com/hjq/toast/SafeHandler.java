// Stand-in for the SafeHandler class of the com.hjq toast library (not served by Maven Central).
package com.hjq.toast;

import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

/**
 * Handler put in place of a toast's own handler: it passes each message on to the wrapped
 * handler and drops the BadTokenException that Android 7.1 throws when the window is gone.
 */
final class SafeHandler extends Handler {

    private final Handler mHandler;

    SafeHandler(Handler handler) {
        super(handler.getLooper());
        mHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            mHandler.handleMessage(msg);
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
