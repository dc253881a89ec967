/*
 * Drives the progress dialog for transcoding one clip. processCreate restores the save
 * configuration from a bundle and builds a VideoSaveClientImpl with an export from ExportHelper
 * and a callback. The callback updates the view and posts a ClipWithFlag to sessionManager
 * carrying either the result or a cancel flag, and logs each stage. Cancel and retry requests, and
 * saved state, are forwarded to the transcoder.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.geometry.Size2;
import app.model.ClipWithFlag;
import app.mvp.view2.ProgressDialogView;
import app.util.Logger;
import app.util3.DialogHelper;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.entity.SaveVideoFactory;
import com.jalralin.instashot.videoengine.VideoClip;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoSaveClientPresenter extends BasePresenter<ProgressDialogView> {

    private final String TAG = "VideoSaveClientPresenter";
    private VideoSaveClientImpl transcoder;
    private SaveVideoData saveConfig;

    public VideoSaveClientPresenter(ProgressDialogView view) {
        super(view);
    }

    /**
     * Reads saveConfig, so it can be called only after processCreate has set it.
     */
    private void logTranscode(String message, Throwable error) {
        VideoClip data = saveConfig.getMediaClip();
        Logger.errorWithThrowable(TAG, message + ", transcoding file=" + data.getMediaPath() + ", resolution=" + new Size2(data.getMediaWidth(), data.getMediaHeight())
                + "，cutDuration=" + data.getTimelineDuration() + ", totalDuration=" + data.getSourceDuration(), error);
    }

    /**
     * A null result is reported the same way as a cancel: no clip and the flag set to true.
     */
    private void postResult(EditableClip data, boolean cancel) {
        if (cancel || data == null) {
            sessionManager.post(new ClipWithFlag(null, saveConfig, true));
        } else {
            sessionManager.post(new ClipWithFlag(data, saveConfig, false));
        }
    }

    private final VideoSaveClientImpl.SaveCallback transcodeCallback = new VideoSaveClientImpl.SaveCallback() {
        @Override
        public void onStarted() {
            // 暂停播放
            MediaPlayerWrapper.getInstance().pauseForSave();
            logTranscode("transcoding started", null);
        }

        @Override
        public void onProgress(float progress) {

            view.setProgressValue(progress);
        }

        @Override
        public void onNoResult() {
            // The outcome is posted before the dialog is dismissed.
            postResult(null, true);
            // 转码被取消
            view.dismiss();

            logTranscode("transcoding canceled", null);
        }

        @Override
        public void onResumed() {
            MediaPlayerWrapper.getInstance().pauseForSave();

            logTranscode("transcoding resumed", null);
        }

        @Override
        public void onResult(EditableClip data) {
            logTranscode("transcoding finished", null);

            postResult(data, false);
            // 转码成功
            view.dismiss();
        }

        @Override
        public void onError(Throwable e) {
            // The dialog stays open showing a retry option rather than being dismissed.
            view.showRetry();

            logTranscode("transcoding failed", e);
        }

        @Override
        public void onNoSpace(long required) {
            // The byte count reported by the transcoder is passed on and shown in the clear-cache
            // tip.
            onNoDiskSpace(required);

            logTranscode("transcoding insufficient disk space, " + required, null);
        }
    };

    private void onNoDiskSpace(long available) {
        String hint = context.getString(R.string.sd_card_space_not_enough_hint);
        view.setHint(hint);
        view.showError(context.getString(R.string.low_storage_space));
        view.showTitle(context.getString(R.string.ok));
        view.dismiss();
        DialogHelper.showClearCacheTips(view.getActivity(), available, true);
    }

    private void showStartProgress() {
        view.setButtonEnabled(true);
        view.showMessage(saveConfig.getMediaClip().getMediaPath());
        view.setHint("0%");
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle savedInstanceState, Bundle args) {
        super.processCreate(intent, savedInstanceState, args);

        // The configuration is read from the second bundle argument. It must be set before
        // showStartProgress and logTranscode, since both read it.
        saveConfig = SaveVideoFactory.restoreFromBundle(context, savedInstanceState);
        showStartProgress();
        transcoder = new VideoSaveClientImpl(context, ExportHelper.getOrCreateExport(context, saveConfig), transcodeCallback);

        logTranscode("transcoding clip start", null);
    }

    @Override
    public void onRestoreInstanceState(Bundle args) {
        super.onRestoreInstanceState(args);

        // The transcoder is null if state is restored before processCreate has built it.
        if (transcoder != null) {
            transcoder.restoreState(args);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);

        if (transcoder != null) {
            transcoder.saveState(args);
        }
    }

    /**
     * When not confirmed, the dialog is dismissed here. When confirmed, it stays open, and any
     * dismissal has to come from the callback.
     */
    public void cancelTranscode(boolean confirmed) {
        transcoder.cancel(confirmed);
        if (!confirmed) {
            view.dismiss();
        }

        Logger.error(TAG, "cancel, isClick " + confirmed);
    }

    /**
     * Meant to follow the retry option that onError shows.
     */
    public void retryTranscode() {
        transcoder.retry();

        Logger.error(TAG, "retry transcoding");
    }

}
