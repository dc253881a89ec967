package delegate;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * The work of a MessengerService, handed the service's messenger and its handler's messages.
 */
public interface ServiceDelegate {

    void setup(Messenger messenger, Handler serviceHandler);

    void onBind(Intent intent);

    void onCreate();

    void onDestroy();

    int onStartCommand(Intent intent, int flags, int startId);

    void handleMessage(Message msg);
}
