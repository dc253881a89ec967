/*
 * Cancels two notifications by fixed id through the application context, swallowing any Throwable
 * so the caller never sees a failure.
 */
package app.videosave;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class NotificationCanceller {

    public void cancelNotifications(Context context) {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
            // Cancel the save notifications
            notificationManager.cancel(10001);
            notificationManager.cancel(10002);
        } catch (Throwable ignore) {}
    }
}
