/*
 * Hosts a delegate created by subclasses and exposes it to bound clients through a Messenger.
 * onCreate builds the delegate, a handler pointing at it and a Messenger around that handler, then
 * hands both to the delegate; onBind returns that Messenger's binder, so every Message a client
 * sends ends in the delegate's handleMessage. The other lifecycle calls are forwarded to the
 * delegate.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import delegate.ServiceDelegate;

import app.util.AppLog;

import java.lang.ref.WeakReference;

import app.export.EditorPrefs;

import strings.StringDecoder;

/**
 * 后台服务
 */
public abstract class MessengerService extends Service {

    private final static String TAG = StringDecoder.decode("", "");

    private Messenger mMessenger;
    private ServiceDelegate mDelegate;

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, StringDecoder.decode("", ""));
        IBinder binder = mMessenger.getBinder();
        mDelegate.onBind(intent);
        return binder;
    }

    abstract ServiceDelegate createDelegate(Service service);

    @Override
    public void onCreate() {
        Log.e(TAG, StringDecoder.decode("", "") + Process.myPid());
        EditorPrefs.setDefaultState(this, Process.myPid());
        super.onCreate();
        mDelegate = createDelegate(this);
        ServiceHandler handler = new ServiceHandler(mDelegate);
        mMessenger = new Messenger(handler);
        // setup must precede the delegate's onCreate so the delegate already holds the handler and
        // messenger when its own setup runs.
        mDelegate.setup(mMessenger, handler);
        mDelegate.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLog.setDebugMode(false);
        super.onDestroy();
        mDelegate.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.error(TAG, StringDecoder.decode("", "") + Process.myPid() + StringDecoder.decode("", "") + this);
        mDelegate.onStartCommand(intent, flags, startId);
        // Always sticky, whatever the delegate returns.
        return START_STICKY;
    }


    /**
     * Holds the delegate weakly, and messages arriving after it is collected are dropped. The
     * service's own mDelegate field keeps it reachable while the service lives.
     */
    private static class ServiceHandler extends Handler {

        WeakReference<ServiceDelegate> mDelegateRef;

        ServiceHandler(ServiceDelegate delegate) {
            mDelegateRef = new WeakReference<>(delegate);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDelegateRef == null) {
                return;
            }

            ServiceDelegate delegate = mDelegateRef.get();
            if (delegate == null) {
                return;
            }

            delegate.handleMessage(msg);
        }
    }
}
