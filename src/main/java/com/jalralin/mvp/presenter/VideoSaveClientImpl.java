/*
 * Runs one precode save of a VideoProject through the VideoSaverManager singleton and reports
 * progress and outcome to a SaveCallback. A successful save result triggers reading the output
 * file's clip info on an io thread, delivered back on the main thread, which becomes the single
 * result passed to onResult; a failed read goes to onError instead. The resultSent flag lets
 * onResult or onNoResult fire once, while sendResultEvent lets the success, failure or cancel
 * report fire once and survives through saveState and restoreState. A non-click cancel sets the
 * suspended flag and unbinds, so a later instance or canResumeSave can pick the save up again.
 */
package com.jalralin.mvp.presenter;

import app.report.CrashReporter;
import static app.util.FileExtUtils.getParentDirectory;
import static app.util.StorageUtils.getAvailableSpace;
import static app.util.StorageUtils.isSpaceAvailable;

import android.content.Context;
import android.os.Bundle;

import io.reactivex.Observable;
import app.rx.android.MainThreadSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.settings.AppPreferences;
import app.util.ExceptionUtils;
import app.util.Logger;
import app.videosave.VideoSaverManager;
import app.videosave.VideoServiceClient;

import com.jalralin.exception.PrecodingFailedException;
import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.instashot.videoengine.VideoFileInfoFactory;

/**
 * Drives one precode save through VideoSaverManager and reports its outcome to a SaveCallback. If a
 * suspended save is found at construction, it resumes that save or replays its stored result
 * instead of starting a new one.
 */
public class VideoSaveClientImpl implements VideoServiceClient.Callback {

    /**
     * onResult and onNoResult go through deliverResult, so together they fire at most once per
     * instance; onError can follow any failure.
     */
    public interface SaveCallback {
        void onResumed();
        void onProgress(float progress);
        void onNoSpace(long spaceMb);
        void onError(Throwable e);
        void onResult(EditableClip clip);
        void onNoResult();
        void onStarted();
    }

    private static final String TAG = "VideoSaveClientImpl";
    // saved mode reported while a suspended save is still running
    private static final int RESULT_ACTIVE = -100;
    /**
     * Passed to onSaveFinished when startSave has no project, turning it into an immediate error.
     */
    private static final int RESULT_FAIL = -1;
    private static final String UNKNOWN_TAG = "clip_transcoding_issue";
    /**
     * Bytes per mebibyte, 1024 × 1024, used only to turn the available byte count into MB for the
     * log.
     */
    private static final long FILE_SIZE_MB = 1048576L;

    private final Context context;
    private final SaveCallback callback;
    private final VideoSaverManager saveManager;

    private VideoProject videoInfo; // transcoding info

    private boolean resultSent = false;
    private boolean cancelled = false;
    /**
     * Guards the outcome report so that success, failure or cancel is reported once; retry clears
     * it.
     */
    private boolean sendResultEvent = false;
    /**
     * Set only on the resume path; then progress step 3 is taken as a finished save.
     */
    private boolean resuming;

    public VideoSaveClientImpl(Context context, VideoProject editing, SaveCallback callback) {
        this.context = context;
        this.videoInfo = editing;
        this.callback = callback;
        this.saveManager = VideoSaverManager.getInstance();
        if (AppPreferences.isSavingSuspended(context)) {
            // The suspended flag is cleared first, so a later instance does not try to resume the
            // same save again.
            AppPreferences.setSavingSuspended(context, false);

            resuming = true;
            // Resuming
            int savedMode = saveManager.getSavedMode();
            Logger.error(TAG,"Resuming previously suspended saves, result:" + savedMode);
            // A still-running save is rebound; any other stored mode is replayed through
            // onSaveFinished with the stored project.
            if (savedMode == RESULT_ACTIVE) {
                resumeSaving();
            } else {
                Logger.error(TAG,"process old save result:" + savedMode);
                videoInfo = AppPreferences.getVideoTransCodeInfo(context);
                onSaveFinished(savedMode);
            }
        } else {
            startSave();
        }
    }

    private static void reportPrecodeFailure(Context context, String tag, int result) {
        // Only negative results are reported; 0 and positive results are not.
        if (result < 0) {
            CrashReporter.report(context, tag, "precode_failed");
        }
    }

    private void reportRetryClick() {
        sendResultEvent = false;
        CrashReporter.report(context, getClipTag(), "precode_click_retry");
    }

    private void reportSuccess() {
        if (!sendResultEvent) {
            CrashReporter.report(context, getClipTag(), "precode_success");
            sendResultEvent = true;
        }
    }

    private void handleError(Throwable error) {
        releaseResources();
        callback.onError(error);
    }

    private void deliverResult(ClipState loaded, boolean cancelled) {
        // The first call wins; a null clip or a cancel produces onNoResult, anything else is
        // wrapped by EditableClip.fromMediaClip.
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (loaded == null || cancelled) {
            callback.onNoResult();
        } else {
            callback.onResult(EditableClip.fromMediaClip(loaded));
        }
    }

    public static void cancelResend(Context context) {
        // The manager is released whether or not a suspended save exists; the cancel report is
        // only sent when one does.
        VideoSaverManager.getInstance().release();
        if (AppPreferences.isSavingSuspended(context)) {
            VideoProject video = AppPreferences.getVideoTransCodeInfo(context);
            CrashReporter.report(context, video != null ? video.tag : UNKNOWN_TAG, "precode_resend_cancel");
        }
    }

    private void releaseResources() {
        // Releases the manager, detaches and unbinds, then deletes the project's files.
        saveManager.release();
        clearSaveState();
        VideoProject.deleteProjectFiles(videoInfo);
    }

    private void clearSaveState() {
        saveManager.setCallback(null);
        saveManager.unbindService();
    }

    private String getClipTag() {
        return videoInfo != null ? videoInfo.tag : UNKNOWN_TAG;
    }

    private void extractInfoAsync(String outputPath) {
        // The file is read on the io scheduler and both outcomes are handled on the main thread.
        Observable.fromCallable(() -> loadVideoInfo(outputPath))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadSchedulers.get())
                .subscribe(loaded -> onInfoExtracted(outputPath, loaded), error -> onInfoError(outputPath, error));
    }

    private boolean checkSpaceAvailable(VideoProject editInfo) {
        // Duration and source directory size are each divided by 1000 before the estimate; on
        // shortage onNoSpace gets the estimate and the caller stops.
        long sourceSize = DirUtils.getDirSize(editInfo.sourcePath, null);
        long fileSpace = EstimatedStorageSpace.estimateSpaceMb(
                editInfo.duration / 1000, sourceSize / 1000, editInfo.bitRate);
        String outputPath = editInfo.outputPath;
        String outputDir = getParentDirectory(outputPath);
        {
            Logger.error(TAG, "outputDir: " + outputDir + ", outputPath: " + outputPath);
        }
        boolean spaceAvailable = isSpaceAvailable(outputDir, fileSpace);
        if (!spaceAvailable) {
            callback.onNoSpace(fileSpace);
            Logger.error(TAG, "NoEnoughSpace/NeededSpace=" + fileSpace
                    + "M, AvailableSpace=" + getAvailableSpace(outputDir) / FILE_SIZE_MB + "M");
            CrashReporter.report(context, getClipTag(), "no_space_available");
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a save is marked suspended, a project is stored and the saved mode is
     * RESULT_ACTIVE or positive; every other case clears the suspended flag. Example: mode 0
     * clears it without a report, mode -1 also reports precode_failed.
     */
    public static boolean canResumeSave(Context context) {
        if (!AppPreferences.isSavingSuspended(context)) {
            return false;
        }
        int savedMode = VideoSaverManager.getInstance().getSavedMode();
        VideoProject video = AppPreferences.getVideoTransCodeInfo(context);
        if (video == null) {
            AppPreferences.setSavingSuspended(context, false);
            return false;
        }
        if (savedMode != RESULT_ACTIVE && savedMode <= 0) {
            AppPreferences.setSavingSuspended(context, false);
            reportPrecodeFailure(context, video.tag, savedMode);
            return false;
        } else {
            Logger.error(TAG,"Resuming previously suspended saves");
            return true;
        }
    }

    private ClipState loadVideoInfo(String path) {
        return VideoFileInfoFactory.createVideoFileInfo(context, path);
    }

    private void onInfoExtracted(String path, ClipState loaded) {
        // A null info is turned into a PrecodingFailedException, which releases resources and
        // deletes project files through handleError.
        if (loaded == null) {
            Logger.error(TAG, "transcoding failed, get video info is null, path=" + path);
            handleError(new PrecodingFailedException("transcoding failed, ClipState is null, path=" + path));
            CrashReporter.report(context, getClipTag(), "precode_extract_info_failed");
            return;
        }
        // On success the manager is released and unbound but project files are kept, unlike
        // releaseResources.
        saveManager.release();
        clearSaveState();
        deliverResult(loaded, false);
        CrashReporter.report(context, getClipTag(), "precode_extract_info_success");
    }

    private void onInfoError(String path, Throwable error) {
        Logger.errorWithThrowable(TAG, "transcoding exception, path=" + path, error);
        handleError(error);
        CrashReporter.report(context, getClipTag(), "precode_extract_info_exception");
    }

    private void resumeSaving() {
        // The project is reloaded from preferences because a resumed save may come from an earlier
        // instance.
        videoInfo = AppPreferences.getVideoTransCodeInfo(context);
        if (!checkSpaceAvailable(videoInfo)) {
            return;
        }
        callback.onResumed();
        saveManager.setCallback(this);
        saveManager.bindService();
        Logger.error(TAG, "resume saving");
    }

    private void startSave() {
        // The start is reported before the null check, so an attempt without a project is still
        // counted.
        CrashReporter.report(context, getClipTag(), "precode_start");
        if (videoInfo == null) {
            onSaveFinished(RESULT_FAIL);
            return;
        }
        if (!checkSpaceAvailable(videoInfo)) {
            return;
        }
        // Storing the project is what later lets a suspended save be resumed or its result
        // replayed.
        AppPreferences.setVideoTransCodeInfo(context, videoInfo);
        callback.onStarted();
        saveManager.startSave(videoInfo, this);
        Logger.error(TAG, "output" +
                ", resolution: " + videoInfo.width + " x " + videoInfo.height +
                ", path: " + videoInfo.outputPath);
    }

    private void cancelSave(boolean fromClick) {
        if (!sendResultEvent) {
            sendResultEvent = true;
            CrashReporter.report(context, getClipTag(), fromClick ? "precode_manual_cancel" : "precode_auto_cancel");
        }
    }

    private void markFailed() {
        if (!sendResultEvent) {
            CrashReporter.report(context, getClipTag(), "precode_failed");
            sendResultEvent = true;
        }
    }

    @Override
    public void onDisconnected() {
        Logger.error(TAG,"service disconnected");
    }

    @Override
    public void onSaveFinished(int result) {
        // Project files are deleted for every result before it is examined.
        VideoProject.deleteProjectFiles(videoInfo);
        // Negative means failure, 0 is ignored, and any positive value leads to reading the output
        // file.
        if (result < 0) {
            markFailed();
            handleError(new PrecodingFailedException("transcoding failed, save video failed, result=" + result));
            return;
        }
        if (result == 0) {
            Logger.error(TAG,"transcoding error status, It may be the last cancellation status");
            return;
        }
        reportSuccess();
        Logger.error(TAG,"onSaveFinished result=" + result
                + ", ex=" + ExceptionUtils.getStackTraceString(new Exception()));
        extractInfoAsync(videoInfo.outputPath);
    }

    @Override
    public void onProgress(int step, int progress) {
        Logger.error(TAG,"step=" + step + ", updateProgress = " + progress);
        // Negative progress is clamped to 0 and then scaled, so 45 becomes 0.45.
        progress = Math.max(0, progress);
        callback.onProgress(progress / 100.0f);
        if (resuming) {
            if (step == 3) {
                onSaveFinished(1);
            }
        }
    }

    @Override
    public void onConnected(int oldSessionId) {
        Logger.error(TAG,"service connected status=" + oldSessionId);
    }

    public void cancel(boolean fromClick) {
        Logger.error(TAG,"cancel, isClick " + fromClick);
        // A cancel after a delivered result or an earlier click cancel does nothing.
        if (cancelled) {
            return;
        }
        if (resultSent) {
            return;
        }
        // A non-click cancel only marks the save suspended and unbinds, leaving the manager
        // running for a later resume.
        if (!fromClick) {
            AppPreferences.setSavingSuspended(context, true);
            clearSaveState();
            return;
        }
        // A click cancel releases everything, reports once and delivers onNoResult.
        cancelled = true;
        releaseResources();
        cancelSave(fromClick);
        deliverResult(null, true);
    }

    public void restoreState(Bundle state) {
        sendResultEvent = state.getBoolean("mIsSendResultEvent", false);
    }

    public void saveState(Bundle state) {
        state.putBoolean("mIsSendResultEvent", sendResultEvent);
    }

    public void retry() {
        // Progress is reset to 0 before restarting; clearing sendResultEvent afterwards lets the
        // new attempt report its own outcome.
        saveManager.release();
        callback.onProgress(0f);
        startSave();
        Logger.error(TAG, "transcoding retry");
        reportRetryClick();
    }
}
