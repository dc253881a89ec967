/*
 * Base for service delegates: it turns incoming Message codes into calls on abstract hooks that
 * subclasses implement, and keeps the client link needed to answer them. A host calls setup with
 * its Messenger and Handler, then forwards each message to handleMessage. Registration stores the
 * client's replyTo messenger, which sendReply uses until the client unregisters or a send fails.
 * handleStop and handleRetry combine these hooks with notification control and stopping the host
 * service.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jalralin.instashot.videoengine.VideoEditor;

import delegate.ServiceDelegate;

import app.util.AppLog;

import app.export.PlaybackPrefs;

import strings.StringDecoder;

abstract class AbstractServiceDelegate implements ServiceDelegate {

    private final static String TAG = StringDecoder.decode("", "");
    /**
     * Static, so every delegate instance reads the same value; it is sent to each newly registered
     * client in arg1 and starts at -1.
     */
    protected static int sClientId = -1;
    protected int mStatus;
    protected boolean mActive = false;
    protected boolean mReady;
    protected boolean mRunning;

    protected Messenger serviceMessenger;
    protected Messenger replyMessenger;

    protected Handler mHandler;
    protected Service mService;
    protected Context mContext;

    /**
     * Stores the application context taken from the service for the preference calls below, and
     * marks the delegate ready as soon as it exists.
     */
    AbstractServiceDelegate(Service service) {
        mService = service;
        mContext = service.getApplicationContext();
        mReady = true;
    }

    @Override
    public void setup(Messenger messenger, Handler serviceHandler) {
        serviceMessenger = messenger;
        mHandler = serviceHandler;
    }

    @Override
    public void onBind(Intent intent) {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return 0;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 8192 and 8193 both go to onRestore; any code not listed is ignored.
        switch (msg.what) {
            case 8192: {
                onRestore(msg);
                return;
            }
            case 8193: {
                onRestore(msg);
                return;
            }
            case 8194: {
                handleRegister(msg);
                return;
            }
            case 8195: {
                handleUnregister(msg);
                return;
            }
            case 8196: {
                onCauseCrash(msg);
                return;
            }
            case 8197: {
                handleStop(msg);
                return;
            }
            case 8198: {
                onCancel(msg);
                return;
            }
            case 8199: {
                handleRetry(msg);
                return;
            }
            case 20481: {
                onSaveProgress(msg);
                return;
            }
            case 20482: {
                onSaveFinished(msg);
                return;
            }
            case 20483: {
                onEncoderError(msg);
            }
        }
    }

    /**
     * Releases the editor only if it was initialized, and swallows any exception so a failed
     * release can't break the caller's shutdown path.
     */
    protected void releaseEditor() {
        try {
            if (VideoEditor.isInitialized()) {
                VideoEditor.release();
                AppLog.error(TAG, StringDecoder.decode("", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no registered client the reply is dropped; if the send fails, the client is forgotten,
     * so later replies are dropped until it registers again.
     */
    protected void sendReply(Message reply) {
        if (replyMessenger == null) {
            return;
        }
        try {
            replyMessenger.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
            replyMessenger = null;
            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    public void handleRegister(Message msg) {
        cancelNotification();
        AppLog.error(TAG, StringDecoder.decode("", "") + sClientId);

        // replyTo may be null, in which case sendReply below silently drops the reply.
        replyMessenger = msg.replyTo;
        Message reply = Message.obtain(null, 4097);
        reply.arg1 = sClientId;
        // Negative stored values are clamped, e.g. -1 is sent as 0.
        reply.arg2 = Math.max(PlaybackPrefs.getCursor(mContext), 0);
        sendReply(reply);
    }

    public void handleUnregister(Message msg) {
        replyMessenger = null;
        AppLog.error(TAG, StringDecoder.decode("", ""));
        // Once no client is attached, a still-running job gets a notification; handleRegister
        // cancels it again when a client returns.
        if (mRunning) {
            showNotification();
        }
    }

    public void handleRetry(Message msg) {
        onStop(msg);
        PlaybackPrefs.setSize(mContext, 5);
        // Schedules a retry timeout message back to this handler
        Message message = Message.obtain(mHandler, 20482);
        // After 3000 ms handleMessage routes this to onSaveFinished with the sign of arg1 flipped,
        // e.g. 2 becomes -2, and arg2 carrying the retry code.
        message.arg1 = -msg.arg1;
        message.arg2 = 8199;
        mHandler.sendMessageDelayed(message, 3000);
    }

    public void handleStop(Message msg) {
        mRunning = false;
        AppLog.error(TAG, StringDecoder.decode("", ""));
        release();
        cancelNotification();
        mService.stopSelf();
    }

    public abstract void release();

    public abstract void onRestore(Message msg);

    public abstract void onSaveProgress(Message msg);

    public abstract void onSaveFinished(Message msg);

    public abstract void onStop(Message msg);

    public abstract void onCancel(Message msg);

    public abstract void onCauseCrash(Message msg);

    public abstract void onEncoderError(Message msg);

    public abstract void updateNotification(Context context, int progress);

    public abstract void showResultNotification(Context context, boolean success);

    public abstract void cancelNotification();

    public abstract void showNotification();
}
