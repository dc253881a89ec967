/*
 * Extends VideoProcessHook with a service-side contract. It covers lifecycle calls for a bind
 * intent, a start command and destruction, and attaching and detaching an outgoing Messenger with
 * its Handler. It also has one handler per message kind (started, progress, cancel, stopped,
 * failed, error, result, plus a general one) and a way to clear a queue.
 */
package app.videosave;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

// you have to override all methods if you want to implement it
public interface VideoServiceMessenger extends VideoProcessHook {

    public void onBindIntent(Intent intent);

    public int onStartCommand(Intent intent, int flags, int startId);

    public void onDestroyService();

    // Messages
    public void handleMessage(Message msg);

    public void attachMessenger(Messenger outMessenger, Handler messageHandler);

    public void detachMessenger();

    public void handleStarted(Message msg);

    public void handleProgress(Message msg);

    public void handleCancel(Message msg);



    public void handleStopped(Message msg);

    public void handleFailed(Message msg);

    public void handleError(Message msg);

    public void clearQueue();

    public void handleResult(Message msg);

}
