/*
 * Manages the notifications of a long-running service job: a status notification that puts the
 * service in the foreground, progress updates on the same id 10001, and a result notification on
 * id 10002 that replaces it. The four LifecycleListener methods at the end just forward to private
 * helpers. Each build method creates its channel where DeviceCompat.supportsChannels() holds, and
 * each takes its content PendingIntent from createContentIntent, which opens VideoResultActivity.
 * Posting failures are caught inside each helper; foreground start and stop failures are also
 * reported to CrashReporter.
 */
package com.jalralin.instashot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalralin.exception.VideoServiceNotificationException;
import com.jalralin.instashot.VideoResultActivity;

import delegate.LifecycleListener;

import app.startup.NotificationInitializer;

import app.util.AppLog;

import app.util.DeviceCompat;

import app.export.PlaybackPrefs;

import app.util3.StoragePaths;

import app.report.CrashReporter;

import strings.StringDecoder;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoServiceNotifier implements LifecycleListener {
    private final static String TAG = StringDecoder.decode("", "");
    private final static String PROGRESS_CHANNEL_ID = StringDecoder.decode("", "");
    private final static String EXPORT_CHANNEL_ID = StringDecoder.decode("", "");
    private final static String RESULT_CHANNEL_ID = StringDecoder.decode("", "");
    private Context mContext;
    /**
     * Cached by buildProgressNotification so repeated progress updates reuse one builder and only
     * change text, progress and defaults.
     */
    private NotificationCompat.Builder mBuilder;
    private final Service mService;

    VideoServiceNotifier(Context context, Service service) {
        mContext = context;
        mService = service;
    }

    private void startForegroundNotification() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        new NotificationInitializer().init(mContext);

        boolean isFirst = false;
        // A stored index of 0 marks the first run; it is set to 1 so only that first call builds
        // the status notification with sound and a default-importance channel.
        if (PlaybackPrefs.getIndex(mContext) == 0) {
            PlaybackPrefs.setIndex(mContext, 1);
            isFirst = true;
        }

        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                    StringDecoder.decode("", ""));
            Notification notification = buildStatusNotification(mContext,isFirst, 0);
            // From Android 14 (API 34) startForeground takes a foreground service type, here data
            // sync.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mService.startForeground(10001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                mService.startForeground(10001, notification);
            }
            notificationManager.notify(10001, notification);
        } catch (Throwable t) {
            t.printStackTrace();
            AppLog.error(TAG, StringDecoder.decode("", ""));
            CrashReporter.report(
                    new VideoServiceNotificationException(t));
        }
    }

    private void stopForegroundNotification() {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        try {
            // true also removes the foreground notification.
            mService.stopForeground(true);
        } catch (Throwable t) {
            t.printStackTrace();
            AppLog.error(TAG, StringDecoder.decode("", ""));
            CrashReporter.report(new VideoServiceNotificationException(t));
        }
    }

    /**
     * Failures here are only printed, not reported.
     */
    private void updateProgressNotification(Context context, int percentage) {
        try {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(
                    StringDecoder.decode("", ""));
            Notification notification = buildProgressNotification(context,false, percentage);
            // Same id as the foreground notification, so each update replaces it in place.
            notificationManager.notify(10001, notification);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void showFinishNotification(Context context, boolean isCompleted) {
        try {
            Notification notification = buildResultNotification(context,isCompleted);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                    StringDecoder.decode("", ""));
            // The ongoing progress notification is removed first; the result goes under a separate
            // id so it stays after the foreground one is gone.
            notificationManager.cancel(10001);
            notificationManager.notify(10002, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Notification buildProgressNotification(Context context, boolean isCompleted,
                                                   int percentage) {
        // The first call creates the builder and its low-importance channel; later calls skip this
        // block, so the title, icon and intent set here stay fixed.
        if (mBuilder == null) {
            PendingIntent pendingIntent = createContentIntent(context);

            if (DeviceCompat.supportsChannels()) {
                String channelId = EXPORT_CHANNEL_ID;
                mBuilder = new NotificationCompat.Builder(context, channelId);
                NotificationManager manager = (NotificationManager) context.getSystemService(
                        StringDecoder.decode("", ""));
                manager.createNotificationChannel(
                        new NotificationChannel(channelId, channelId,
                                NotificationManager.IMPORTANCE_LOW));
            } else {
                mBuilder = new NotificationCompat.Builder(context, EXPORT_CHANNEL_ID);
            }

            mBuilder.setSmallIcon(getProgressIcon())
                    .setContentTitle(getAppName())
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);
        }
        // Progress is on a 0 to 100 scale, e.g. percentage 40 fills 40 of 100; the text from
        // getProgressText doesn't depend on the value.
        mBuilder.setContentText(getProgressText(percentage)).setProgress(100, percentage, false);
        if (isCompleted) {
            // 3 combines the sound and vibrate default flags (1 and 2); otherwise defaults and
            // sound are cleared so frequent updates stay silent.
            mBuilder.setDefaults(3);
        } else {
            mBuilder.setDefaults(0).setSound(null);
        }

        AppLog.error(TAG, StringDecoder.decode("", "")
                + percentage + StringDecoder.decode("", "") + isCompleted);
        return mBuilder.build();
    }

    /**
     * Built fresh on each call, unlike the cached progress builder.
     */
    private Notification buildResultNotification(Context context, boolean isFinished) {
        PendingIntent pendingIntent = createContentIntent(context);

        NotificationCompat.Builder builder;
        if (DeviceCompat.supportsChannels()) {
            String channelId = RESULT_CHANNEL_ID;
            builder = new NotificationCompat.Builder(context, channelId);
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    StringDecoder.decode("", ""));
            manager.createNotificationChannel(
                    new NotificationChannel(channelId,
                            StringDecoder.decode("", ""),
                            NotificationManager.IMPORTANCE_DEFAULT));
        } else {
            builder = new NotificationCompat.Builder(context, RESULT_CHANNEL_ID);
        }

        builder.setSmallIcon(getSmallIcon())
                .setContentTitle(getAppName())
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setContentText(isFinished ? getSuccessText() : getFailText())
                .setDefaults(1)
                .setOngoing(false);

        return builder.build();
    }

    private Notification buildStatusNotification(Context context, boolean isFirst, int percentage) {
        PendingIntent pendingIntent = createContentIntent(context);
        NotificationCompat.Builder builder;
        if (DeviceCompat.supportsChannels()) {
            String channelId = PROGRESS_CHANNEL_ID;
            builder = new NotificationCompat.Builder(context, channelId);
            NotificationManager manager = (NotificationManager) context.getSystemService(
                    StringDecoder.decode("", ""));
            manager.createNotificationChannel(
                    new NotificationChannel(channelId,
                            StringDecoder.decode("", ""),
                            (isFirst ? NotificationManager.IMPORTANCE_DEFAULT :
                                    NotificationManager.IMPORTANCE_LOW)));
        } else {
            builder = new NotificationCompat.Builder(context, PROGRESS_CHANNEL_ID);
        }

        builder.setSmallIcon(getProgressIcon())
                .setContentTitle(getAppName())
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setContentText(getProgressText(percentage))
                .setProgress(100, percentage, false);

        // Same rule as the progress builder: sound and vibration only on the first run.
        if (isFirst) {
            builder.setDefaults(3);
        } else {
            builder.setDefaults(0).setSound(null);
        }

        AppLog.error(TAG, StringDecoder.decode("", "") + percentage + StringDecoder.decode("", "") + isFirst);
        return builder.build();
    }

    private PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent(context, getResultActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(StringDecoder.decode("", ""), true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are refreshed; from Android 12 (API 31) a mutability flag is required, so
        // FLAG_MUTABLE is added there.
        return PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getSuccessText() {
        // Formats the success string resource with the movies directory path as its argument.
        return String.format(mContext.getResources()
                .getString(R.string.rs), StoragePaths.getMoviesDirectory(mContext));
    }

    private String getProgressText(int percentage) {
        return mContext.getResources()
                .getString(R.string.vh);
    }

    private String getFailText() {
        return mContext.getResources()
                .getString(R.string.ry);
    }

    private Class<?> getResultActivityClass() {
        return VideoResultActivity.class;
    }

    private String getAppName() {
        return mContext.getResources().getString(R.string.app_name);
    }

    private int getProgressIcon() {
        return R.drawable.zk;
    }

    private int getSmallIcon() {
        return R.drawable.zk;
    }

    @Override
    public void stopForeground() {
        stopForegroundNotification();
    }

    @Override
    public void startForeground() {
        startForegroundNotification();
    }

    @Override
    public void updateProgress(Context context, int percentage) {
        updateProgressNotification(context, percentage);
    }

    @Override
    public void showFinish(Context context, boolean isFinished) {
        showFinishNotification(context, isFinished);
    }
}
