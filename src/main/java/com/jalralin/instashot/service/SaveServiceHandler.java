package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.util.Logger;

import delegate.ServiceDelegate;

/**
 * Save side of the video process service: keeps the bound client, turns the client's and the
 * engine's messages into the save hooks and sends progress and the result back.
 * Client messages: 8194 register, 8195 unregister, 8197 stop, 8198 cancel, 8199 cancel after an
 * error (arg1 = code), 8192/8193 request a save, 8196 request a crash. Engine messages: 20481
 * progress (arg2 = percent), 20482 done (arg1 > 0 success, < 0 error), 20483 audio save error.
 */
abstract class SaveServiceHandler implements ServiceDelegate {
    private static final String TAG = "SaveServiceHandler";

    protected final Service service;
    protected final Context context;
    protected Handler handler;
    protected Messenger serviceMessenger;
    /**
     * The bound client's messenger; null while no client listens, when the save runs on in the
     * background.
     */
    protected Messenger notification;
    protected boolean saving;
    protected boolean paused;
    protected boolean imageMode;
    protected int state;
    protected int progress;

    SaveServiceHandler(Service service) {
        this.service = service;
        this.context = service.getApplicationContext();
    }

    @Override
    public void setup(Messenger messenger, Handler serviceHandler) {
        serviceMessenger = messenger;
        handler = serviceHandler;
    }

    @Override
    public void onBind(Intent intent) {
    }

    @Override
    public void onCreate() {
        resetState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStartService();
        return 0;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 8192:
            case 8193:
                onClientRequestSaving(msg);
                break;
            case 8194:
                notification = msg.replyTo;
                Message reply = Message.obtain(null, 4097);
                reply.arg1 = state;
                reply.arg2 = progress;
                sendToClient(reply);
                break;
            case 8195:
                notification = null;
                break;
            case 8196:
                onClientRequestCrash(msg);
                break;
            case 8197:
                stopSaving();
                service.stopSelf();
                break;
            case 8198:
                onClientCancelSaving(msg);
                break;
            case 8199:
                onCancelEngine(msg);
                Message result = Message.obtain(handler, 20482);
                result.arg1 = -Math.abs(msg.arg1);
                result.arg2 = 8199;
                handler.sendMessage(result);
                break;
            case 20481:
                onUpdateProgress(msg);
                break;
            case 20482:
                onConvertingDone(msg);
                break;
            case 20483:
                onSaveError(msg);
                break;
            default:
                break;
        }
    }

    public void onStartService() {
        Logger.info(TAG, "onStartService saving=" + saving);
    }

    protected void resetState() {
        saving = false;
        paused = false;
        state = 0;
        progress = 0;
    }

    /**
     * A client that went away is dropped, so the save goes on in the background.
     */
    protected void sendToClient(Message msg) {
        if (notification == null) {
            return;
        }
        try {
            notification.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            notification = null;
        }
    }

    public abstract void onAppStateChanged(Context context, boolean isForeground);

    public abstract void onSavingProgress(Context context, int progress);

    public abstract void onPauseSaving();

    public abstract void onClientRequestSaving(Message msg);

    public abstract void onUpdateProgress(Message msg);

    public abstract void onSaveError(Message msg);

    public abstract void onClientRequestCrash(Message msg);

    public abstract void onClientCancelSaving(Message msg);

    public abstract void stopSaving();

    public abstract void onCancelEngine(Message msg);

    public abstract void onConvertingDone(Message msg);
}
