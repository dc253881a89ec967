/*
 * Shows a Service's video-saving state as notifications, driven by the VideoProcessHook callbacks.
 * onFinish puts the service in the foreground with a start notification under id 10001,
 * onConfigure refreshes that same id with a progress bar, onToggle cancels it and posts a result
 * notification under id 10002, and onPrepare takes the service out of the foreground. One cached
 * builder keeps the converting notification's fixed fields across progress updates. On Oreo and
 * later each notification type creates its own channel before it is used. Failures while posting
 * are caught and logged rather than thrown.
 */
package com.jalralin.instashot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.analytics2.ToastUtils2;
import app.settings.VideoServicePreferences;
import app.util.Logger;
import util.VersionUtils;
import app.util3.StoragePaths;
import app.videosave.NotificationCanceller;
import app.videosave.VideoProcessHook;

import com.jalralin.exception.VideoServiceNotificationException;
import com.jalralin.instashot.VideoResultActivity;

import slideshow.videomaker.music.photoslideshow.R;

import androidx.core.app.NotificationCompat;

public class ConvertNotification implements VideoProcessHook {
    /**
     * Created on the first converting update and reused afterwards, so later updates only change
     * text, progress and sound defaults.
     */
    private NotificationCompat.Builder builder;
    /**
     * Source of resource strings, preferences and, in the start path, the notification manager;
     * the build methods otherwise use whatever context their caller passes.
     */
    private Context appContext;
    /**
     * Owner whose foreground state the start and stop paths switch.
     */
    private final Service service;

    ConvertNotification(Context context, Service service) {
        this.appContext = context;
        this.service = service;
    }

    private int getIconResId() {
        return R.drawable.icon_notification;
    }

    /**
     * Fills the movies directory path into the success string resource.
     */
    private String getSuccessText() {
        return String.format(this.appContext.getResources().getString(R.string.save_success_hint), StoragePaths.getMoviesDirectory(this.appContext));
    }

    /**
     * Removing the ongoing 10001 first leaves only the result, posted under a separate id so later
     * posts to 10001 do not overwrite it.
     */
    private void postEndNotification(Context context, boolean hasSound) {
        try {
            Notification notificationBuildEndNotification = buildEndNotification(context, hasSound);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            notificationManager.cancel(10001);
            notificationManager.notify(10002, notificationBuildEndNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startForegroundNotification() {
        Logger.error("DefaultServiceNotification", "startForeground");
        new NotificationCanceller().cancelNotifications(this.appContext);
        // Sound is requested only while the stored notify count is 0; the count is then set to 1,
        // so later starts are silent unless it is reset elsewhere.
        boolean z = false;
        if (VideoServicePreferences.getNotifyCount(this.appContext) == 0) {
            VideoServicePreferences.setNotifyCount(this.appContext, 1);
            z = true;
        }
        try {
            Context context = this.appContext;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            Notification notificationBuildStartNotification = buildStartNotification(context, z, 0);
            // The notification is tied to the service as its foreground one and also posted
            // through the manager under the same id, which converting updates then replace.
            this.service.startForeground(10001, notificationBuildStartNotification);
            notificationManager.notify(10001, notificationBuildStartNotification);
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.error("DefaultServiceNotification", "startForeground exception");
            // The error is swallowed after logging and reporting, so the caller continues even if
            // the service never entered the foreground.
            ToastUtils2.logException(new VideoServiceNotificationException(th));
        }
    }

    private void stopForegroundNotification() {
        Logger.error("DefaultServiceNotification", "stopForeground");
        try {
            // Passing true also removes the foreground notification.
            this.service.stopForeground(true);
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.error("DefaultServiceNotification", "stopForeground exception");
            ToastUtils2.logException(new VideoServiceNotificationException(th));
        }
    }

    private void updateConvertingNotification(Context context, int progress) {
        try {
            ((NotificationManager) this.appContext.getSystemService("notification")).notify(10001, buildConvertingNotification(context, false, progress));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private Notification buildConvertingNotification(Context context, boolean hasSound, int progress) {
        if (this.builder == null) {
            PendingIntent pendingIntentBuildContentIntent = buildContentIntent(context);
            if (VersionUtils.isAtLeastOreo()) {
                this.builder = new NotificationCompat.Builder(context, "Converting");
                // Importance 2 (low) for the silent ongoing progress notification.
                NotificationChannel notificationChannel = new NotificationChannel("Converting", "Converting", 2);
                ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(notificationChannel);
            } else {
                this.builder = new NotificationCompat.Builder(context, "Converting");
            }
            // Set only when the builder is first created; ongoing keeps the user from swiping the
            // notification away.
            this.builder.setSmallIcon(getNotificationIconId()).setContentTitle(getAppName()).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntentBuildContentIntent).setOngoing(true);
        }
        // The bar's maximum is 100, so progress acts as a percentage: 40 draws the bar 40% full.
        this.builder.setContentText(getProgressText(progress)).setProgress(100, progress, false);
        // Defaults 3 enables sound and vibration; the silent branch must clear both explicitly on
        // every call because the shared builder keeps earlier settings.
        if (hasSound) {
            this.builder.setDefaults(3);
        } else {
            this.builder.setDefaults(0);
            this.builder.setSound(null);
        }
        Logger.error("DefaultServiceNotification", "buildConvertingNotification, mProgress=" + progress + ",hasSound=" + hasSound);
        return this.builder.build();
    }

    private Notification buildEndNotification(Context context, boolean hasSound) {
        PendingIntent pendingIntentBuildContentIntent = buildContentIntent(context);
        NotificationCompat.Builder builder;
        if (VersionUtils.isAtLeastOreo()) {
            builder = new NotificationCompat.Builder(context, "End");
            // Importance 3 (default) so the result notification can play its sound.
            NotificationChannel notificationChannel = new NotificationChannel("End", "Convert Result", 3);
            ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(notificationChannel);
        } else {
            builder = new NotificationCompat.Builder(context, "End");
        }
        // hasSound chooses the text: true gives the success message with the save folder, false
        // the failure message; defaults 1 plays the default sound either way and the notification
        // can be dismissed.
        NotificationCompat.Builder builderT = builder.setSmallIcon(getIconResId()).setContentTitle(getAppName()).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntentBuildContentIntent).setContentText(hasSound ? getSuccessText() : getFailedText()).setDefaults(1).setOngoing(false);
        return builderT.build();
    }

    private Notification buildStartNotification(Context context, boolean hasSound, int progress) {
        PendingIntent pendingIntentBuildContentIntent = buildContentIntent(context);
        NotificationCompat.Builder builder;
        if (VersionUtils.isAtLeastOreo()) {
            builder = new NotificationCompat.Builder(context, "Start");
            // Importance follows hasSound: 3 (default) when sound is wanted, 2 (low) otherwise.
            NotificationChannel notificationChannel = new NotificationChannel("Start", "Convert Start", hasSound ? 3 : 2);
            ((NotificationManager) context.getSystemService("notification")).createNotificationChannel(notificationChannel);
        } else {
            builder = new NotificationCompat.Builder(context, "Start");
        }
        // Its only caller passes progress 0, so the bar starts empty out of 100.
        NotificationCompat.Builder builderT = builder.setSmallIcon(getNotificationIconId()).setContentTitle(getAppName()).setWhen(System.currentTimeMillis()).setOngoing(true).setContentIntent(pendingIntentBuildContentIntent).setContentText(getProgressText(progress)).setProgress(100, progress, false);
        if (hasSound) {
            builderT.setDefaults(3);
        } else {
            builderT.setDefaults(0);
            builderT.setSound(null);
        }
        Logger.error("DefaultServiceNotification", "buildStartNotification, mProgress=" + progress + ", hasSound=" + hasSound);
        return builderT.build();
    }

    private PendingIntent buildContentIntent(Context context) {
        // Every notification shares this intent: request code 0 with update-current yields one
        // PendingIntent for the result activity, with its extras refreshed on each build.
        Intent intent = new Intent(context, getTargetActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("fromNotification", true);
        // Android 12+ requires a mutability flag in addition to update-current.
        return PendingIntent.getActivity(context, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getProgressText(int progress) {
        return this.appContext.getResources().getString(R.string.video_continue_convert_hint);
    }

    private String getFailedText() {
        return this.appContext.getResources().getString(R.string.save_video_failed_hint);
    }

    private Class<?> getTargetActivity() {
        return VideoResultActivity.class;
    }

    private String getAppName() {
        return this.appContext.getResources().getString(R.string.app_name);
    }

    private int getNotificationIconId() {
        return R.drawable.icon_notification;
    }

    @Override // app.videosave.VideoProcessHook
    public void onPrepare() {
        stopForegroundNotification();
    }

    /**
     * hasSound is passed through as the success flag that picks the result notification's text.
     */
    @Override // app.videosave.VideoProcessHook
    public void onToggle(Context context, boolean hasSound) {
        postEndNotification(context, hasSound);
    }

    @Override // app.videosave.VideoProcessHook
    public void onFinish() {
        startForegroundNotification();
    }

    @Override // app.videosave.VideoProcessHook
    public void onConfigure(Context context, int progress) {
        updateConvertingNotification(context, progress);
    }
}
