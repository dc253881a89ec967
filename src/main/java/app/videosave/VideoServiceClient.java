/*
 * Client end of a Messenger link to VideoProcessService. The object is both the Handler that
 * receives the service's replies, via localMessenger set as replyTo on each outgoing message, and
 * the ServiceConnection told when binding completes. bind starts and binds the service; once
 * connected, messages go out through serviceMessenger, and progress and result replies reach the
 * Callback. If the connection is lost while no unbind or stop has been requested, it binds again.
 */
package app.videosave;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.analytics2.ToastUtils2;
import app.util.Logger;

import com.jalralin.exception.StartVideoSaveServiceExeception;
import com.jalralin.instashot.service.VideoProcessService;

public class VideoServiceClient extends Handler implements ServiceConnection {

    private Context context;
    private Messenger serviceMessenger;
    private Messenger localMessenger;
    private Callback callback;

    private boolean bound;
    private boolean disconnected = true;

    // Set on unbind or stop so that a lost connection is not bound again
    private boolean stopRequested = false;

    public VideoServiceClient(Context context) {
        this.context = context;
        localMessenger = new Messenger(this);
    }

    public void release() {
        stopService();
    }

    public void stopService() {
        // Sent before unbind, because unbind clears serviceMessenger and any later message would
        // be dropped.
        sendMessage(8197);
        unbind();
        context.stopService(new Intent(context, VideoProcessService.class));
        stopRequested = true;
    }

    public void sendMessage(int what) {
        sendMessageWithData(what, null, 0, 0);
    }

    public void sendMessageWithData(int what, Bundle bundle, int arg1, int arg2) {
        // Before connection or after unbind there is no serviceMessenger, so the message is
        // silently dropped. A RemoteException is logged, not rethrown.
        if (serviceMessenger != null) {
            try {
                Message message = Message.obtain(null, what);
                if (bundle != null) {
                    message.setData(bundle);
                }
                message.arg1 = arg1;
                message.arg2 = arg2;
                message.replyTo = localMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                Logger.error("VideoServiceClient", "sendMessage " + what + " failed");
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean bind() {
        // Cleared first so that a later lost connection triggers a rebind.
        stopRequested = false;
        if (bound && serviceMessenger != null) {
            return true;
        }
        try {
            // Starting before binding keeps the service alive after unbinding until stopService.
            // bound turns true here, before the connection arrives, so a second bind in that
            // window binds again because serviceMessenger is still null.
            context.startService(new Intent(context, VideoProcessService.class));
            context.bindService(
                    new Intent(context, VideoProcessService.class),
                    this, Context.BIND_AUTO_CREATE);
            Logger.error("VideoServiceClient", "bindService");
            bound = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Throwable t = new StartVideoSaveServiceExeception("startService exception", e);
            Logger.error("VideoServiceClient", t.getMessage());
            ToastUtils2.logException(t);
        }
        return false;
    }

    public void unbind() {
        if (bound) {
            // Sent while serviceMessenger is still set, just before it is cleared below.
            sendMessage(8195);
            try {
                context.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("VideoServiceClient", "unBindService Exception:" + e.getMessage());
            }
            Logger.error("VideoServiceClient", "unbindService");
            bound = false;
            serviceMessenger = null;
        }
        // Set even when nothing was bound, so no automatic rebind follows.
        stopRequested = true;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.error("VideoServiceClient",
                "VideoResult handleMessage:" + msg.what + ", " + msg.arg1 + ", " + msg.arg2);
        // Codes other than 4097, 4098 and 4099 are only logged.
        switch (msg.what) {
            // progress updates
            case 4097:
            case 4098:
                if (callback != null) {
                    callback.onProgress(msg.arg1, msg.arg2);
                }
                break;
            // save result
            case 4099:
                if (callback != null) {
                    callback.onSaveFinished(msg.arg1);
                }
                break;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.error("VideoServiceClient", "VideoProcessService connected");
        serviceMessenger = new Messenger(service);
        // 8194 is the first message the service gets on each connection, and it is sent before the
        // callback hears onConnected(0).
        sendMessage(8194);
        disconnected = false;

        if (callback != null) {
            callback.onConnected(0);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceMessenger = null;
        Logger.error("VideoServiceClient", "VideoProcessService disconnected");
        disconnected = true;

        // Clearing bound and serviceMessenger makes the rebind below do a full start and bind
        // instead of returning early.
        if (bound) {
            context.unbindService(this);
            bound = false;
        }

        if (callback != null) {
            callback.onDisconnected();
        }

        if (!stopRequested) {
            bind();
        }
    }

    public interface Callback {
        void onDisconnected();

        void onSaveFinished(int result);

        void onProgress(int result, int progress);

        void onConnected(int result);
    }
}
