/*
 * Runs a precode job through the VideoSaverManager service and reports progress and outcome to a
 * PrecodeListener. The constructor either resumes a job saved in AppPrefs (binding the service
 * while it is still running, or replaying its final status) or starts a new job from the given
 * project. A positive finish status triggers an IO-thread load of media info for the project's
 * source path, delivered on the main thread as a VideoClipItem. The flags finished and cancelled
 * stop late callbacks from reporting twice, and notificationShown, kept across recreation through
 * a Bundle, limits the notification reports to one per run.
 */
package com.jalralin.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.jalralin.exception.PrecodingFailedException;
import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoInfoLoader;
import com.jalralin.instashot.videoengine.VideoProject;

import app.export.AppPrefs;
import app.util.AppLog;
import app.util.PathUtils;
import app.util.StackTraces;
import app.util.StorageInfo;

import app.report.CrashReporter;
import app.rx.android.MainThreadSchedulers;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import app.videosave.VideoServiceClient;
import app.videosave.VideoSaverManager;

import strings.StringDecoder;

public class PrecodePresenter implements VideoServiceClient.Callback {
    private static final String LOG_TAG = StringDecoder.decode("", "");
    private final PrecodeListener listener;
    private final Context context;
    private final VideoSaverManager precodeManager;
    private VideoProject project;
    /**
     * Set only on the resume branch; it makes stage 3 progress count as a finished job.
     */
    private boolean waitingForPrecode;
    /**
     * Set by handleOutcome when the job is cancelled; any later handleOutcome call returns early.
     */
    private boolean cancelled = false;
    /**
     * Set by notifyResult so the listener gets at most one success or cancellation.
     */
    private boolean finished = false;
    /**
     * Shared by showNotificationOnce, notifyFailureOnce and showFinishNotification;
     * restartNotification clears it.
     */
    private boolean notificationShown = false;

    private static void showErrorIfFailed(Context context, String text, int code) {
        // Zero and positive codes are not reported.
        if (code < 0) {
            CrashReporter.report(context, text, StringDecoder.decode("", ""));
        }
    }

    public PrecodePresenter(Context context, VideoProject mediaInfo, PrecodeListener listener) {
        this.context = context;
        this.project = mediaInfo;
        this.listener = listener;
        precodeManager = VideoSaverManager.getInstance();
        // A saved job exists, so the notify flag is cleared and this presenter waits on that job
        // instead of starting a new one.
        if (AppPrefs.isVideoLooping(context)) {
            AppPrefs.setNotifyFlag(context, false);
            waitingForPrecode = true;
            int status = precodeManager.getSavedMode();
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + status);
            // -100 means the saved job is still running, so the presenter rebinds to it.
            if (status == -100) {
                resumePrecode();
                return;
            }
            AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + status);
            // The saved project replaces the passed one, so onSaveFinished deletes that project's
            // files and loads its source path.
            this.project = AppPrefs.getSavedMediaInfo(this.context);
            onSaveFinished(status);
            return;
        }
        startPrecodeNow();
    }

    private void restartNotification() {
        notificationShown = false;
        CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
    }

    private void showNotificationOnce() {
        if (!notificationShown) {
            CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
            notificationShown = true;
        }
    }

    /**
     * Releases first so no further service callbacks reach this presenter, then reports the
     * failure; the finished flag is not set here.
     */
    private void handleError(Throwable ex) {
        releaseResources();
        listener.onPrecodeFailed(ex);
    }

    private void notifyResult(MediaInfo info, boolean cancelled) {
        if (finished) return;
        finished = true;
        // A null info or a cancelled job is reported as a cancellation, never as a failure.
        if (info == null || cancelled) {
            listener.onPrecodeCancelled();
        } else {
            listener.onPrecodeSucceeded(VideoClipItem.createFromMediaInfo(info));
        }
    }

    public static void cancelPrecodeNotification(Context context) {
        VideoSaverManager.getInstance().release();
        if (AppPrefs.isVideoLooping(context)) {
            VideoProject mediaInfo = AppPrefs.getSavedMediaInfo(context);
            CrashReporter.report(context, mediaInfo != null ? mediaInfo.textMarker : StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * True only when a saved job exists and its status is -100 or positive. Status 0 or -3, for
     * example, clears the notify flag and returns false, with -3 also reported as a failure; a
     * missing saved project also returns false.
     */
    public static boolean canResumePrecode(Context context) {
        if (!AppPrefs.isVideoLooping(context)) {
            return false;
        }
        int status = VideoSaverManager.getInstance().getSavedMode();
        VideoProject savedProject = AppPrefs.getSavedMediaInfo(context);
        if (savedProject == null) {
            AppPrefs.setNotifyFlag(context, false);
            return false;
        }
        // -100 means the precode is still running; other non-positive values are failures
        if (status != -100 && status <= 0) {
            AppPrefs.setNotifyFlag(context, false);
            showErrorIfFailed(context, savedProject.textMarker, status);
            return false;
        }
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        return true;
    }

    /**
     * Also deletes the project's files, so it suits only paths that discard the output.
     */
    private void releaseResources() {
        precodeManager.release();
        releaseManager();
        VideoProject.deleteProjectFiles(project);
    }

    private void releaseManager() {
        // The callback is cleared before releasing, so this presenter no longer receives service
        // events.
        precodeManager.setCallback(null);
        precodeManager.release();
    }

    private String getDisplayName() {
        return project != null ? project.textMarker : StringDecoder.decode("", "");
    }

    private void startPrecode(final String path) {
        // findMediaInfo runs on the IO scheduler and results arrive on the main thread. In RxJava
        // 2 a null from fromCallable becomes an error, so it reaches onPrecodeError rather than
        // onPrecodeResult.
        Observable.fromCallable(() -> findMediaInfo(path)).subscribeOn(Schedulers.io()).observeOn(MainThreadSchedulers.get()).subscribe(mediaInfo -> onPrecodeResult(path, mediaInfo), throwable -> onPrecodeError(path, throwable));
    }

    private boolean checkEnoughSpace(VideoProject project) {
        // The estimate uses output width and maximum clip bitrate, each divided by 1000, plus
        // total duration, and is checked against free space on the storage holding the source
        // path. On shortage the listener gets the estimate and the caller stops.
        long enoughSpace = ExportSpaceChecker.estimateFileSize(project.outputWidth / 1000, BitrateHelper.computeMaxBitrate(project.clips, null) / 1000, project.totalDuration);
        String prefix = PathUtils.getPrefix(project.sourcePath);
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + prefix + StringDecoder.decode("", "") + project.sourcePath);
        if (!StorageInfo.hasEnoughSpace(prefix, enoughSpace)) {
            listener.onInsufficientSpace(enoughSpace);
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + enoughSpace + StringDecoder.decode("", "") + (StorageInfo.getAvailableBytes(prefix) / 1048576L) + StringDecoder.decode("", ""));
            CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
            return false;
        }
        return true;
    }

    private MediaInfo findMediaInfo(String path) {
        return VideoInfoLoader.loadVideoInfo(context, path);
    }

    private void onPrecodeResult(String path, MediaInfo mediaInfo) {
        String text;
        Context context;
        if (mediaInfo == null) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", "") + path);
            handleError(new PrecodingFailedException(StringDecoder.decode("", "") + path));
            context = this.context;
            text = getDisplayName();
            CrashReporter.report(context, text, StringDecoder.decode("", ""));
            return;
        }
        // The output is kept: the manager is released without deleting project files, then the
        // result is delivered once.
        precodeManager.release();
        releaseManager();
        notifyResult(mediaInfo, false);
        context = this.context;
        text = getDisplayName();
        CrashReporter.report(context, text, StringDecoder.decode("", ""));
    }

    private void onPrecodeError(String path, Throwable ex) {
        AppLog.errorWithStack(LOG_TAG, StringDecoder.decode("", "") + path, ex);
        handleError(ex);
        CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
    }

    private void resumePrecode() {
        // Reloads the saved project, which also replaces any project passed to the constructor.
        project = AppPrefs.getSavedMediaInfo(context);
        if (!checkEnoughSpace(project)) return;
        listener.onPrecodeStarted();
        // The callback is registered before binding so events from the resumed job reach
        // onProgress and onSaveFinished.
        precodeManager.setCallback(this);
        precodeManager.bindService();
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
    }

    private void startPrecodeNow() {
        CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
        // A missing project takes the same path as a failed job with status -1.
        if (project == null) {
            onSaveFinished(-1);
            return;
        }
        if (!checkEnoughSpace(project)) return;
        // Saving the project first lets canResumePrecode and the constructor's resume branch find
        // it later.
        AppPrefs.setMediaInfo(context, project);
        listener.onPrecodeRestored();
        precodeManager.startSave(project, this);
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + project.canvasWidth + StringDecoder.decode("", "") + project.canvasHeight + StringDecoder.decode("", "") + project.sourcePath);
    }

    @Override
    public void onDisconnected() {
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
    }

    @Override
    public void onProgress(int stage, int percent) {
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + stage + StringDecoder.decode("", "") + percent);
        // Negative percents are clamped to 0 and the value is scaled to 0..1, so 45 becomes 0.45.
        listener.onProgress(Math.max(0, percent) / 100.0f);
        // Stage 3 while waiting on a resumed precode counts as a successful result
        if (waitingForPrecode && stage == 3) {
            onSaveFinished(1);
        }
    }

    @Override
    public void onConnected(int stage) {
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + stage);
    }

    @Override
    public void onSaveFinished(int status) {
        // Project files are deleted on every status, before the result is checked.
        VideoProject.deleteProjectFiles(project);
        if (status < 0) {
            notifyFailureOnce();
            handleError(new PrecodingFailedException(StringDecoder.decode("", "") + status));
            return;
        }
        // Status 0 is only logged; the listener hears nothing.
        if (status == 0) {
            AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
            return;
        }
        showNotificationOnce();
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + status + StringDecoder.decode("", "") + StackTraces.getStackTraceString(new Exception()));
        // Positive status: the output at the project's source path is loaded and reported
        // asynchronously.
        startPrecode(project.sourcePath);
    }

    /**
     * Ignored once cancelled or finished. With false the notify flag is set and the presenter
     * detaches while the job keeps running; with true the job is cancelled, its files removed and
     * a cancellation delivered.
     */
    public void handleOutcome(boolean isLooping) {
        AppLog.error(LOG_TAG, StringDecoder.decode("", "") + isLooping);
        if (cancelled) return;
        if (finished) return;
        if (!isLooping) {
            AppPrefs.setNotifyFlag(context, true);
            releaseManager();
            return;
        }
        cancelled = true;
        releaseResources();
        showFinishNotification(isLooping);
        notifyResult(null, true);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Restoring the flag keeps a recreated screen from reporting the same notification again.
        notificationShown = savedInstanceState.getBoolean(StringDecoder.decode("", ""), false);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(StringDecoder.decode("", ""), notificationShown);
    }

    /**
     * Releases the old job, resets progress to 0 and starts again; notificationShown is cleared
     * only after the new start, so a report made during startPrecodeNow does not block a later
     * one.
     */
    public void retryPrecode() {
        precodeManager.release();
        listener.onProgress(0.0f);
        startPrecodeNow();
        AppLog.error(LOG_TAG, StringDecoder.decode("", ""));
        restartNotification();
    }

    /**
     * Callbacks run on the thread that drove the event: service callbacks for progress, the main
     * thread for results loaded through startPrecode.
     */
    public interface PrecodeListener {
        void onProgress(float progress);

        void onInsufficientSpace(long requiredBytes);

        void onPrecodeRestored();

        void onPrecodeSucceeded(VideoClipItem info);

        void onPrecodeFailed(Throwable error);

        void onPrecodeCancelled();

        void onPrecodeStarted();
    }

    private void showFinishNotification(boolean b) {
        // Shares the once-only flag with the other notification reports, so at most one of them
        // fires until the flag is cleared.
        if (!notificationShown) {
            notificationShown = true;
            CrashReporter.report(context, getDisplayName(), StringDecoder.decode(b ? "" : "", b ? "" : ""));
        }
    }

    private void notifyFailureOnce() {
        if (!notificationShown) {
            CrashReporter.report(context, getDisplayName(), StringDecoder.decode("", ""));
            notificationShown = true;
        }
    }
}
