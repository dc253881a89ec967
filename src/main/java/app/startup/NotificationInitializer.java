package app.startup;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the export progress notification that a killed save process left behind.
 */
public class NotificationInitializer {
    private static final int PROGRESS_NOTIFICATION_ID = 10001;

    public void init(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(PROGRESS_NOTIFICATION_ID);
        }
    }
}
