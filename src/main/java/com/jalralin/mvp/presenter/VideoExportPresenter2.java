/*
 * Runs a pre-encode of one clip behind a progress view and reports the outcome as an ExportEvent
 * posted through sessionManager. onCreate builds VideoEditParams from the extras, shows the start
 * state, then creates a PrecodePresenter wired to exportListener. The listener's callbacks update
 * the view, post the event and log the clip's source, size and durations. setRunning and
 * cancelExport call the exporter directly, so onCreate must have run first.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;

import app.presenter.BasePresenter;
import views.VideoExportView;
import app.util.AppLog;
import app.util2.DialogHelper;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.EditParamsFactory;
import com.jalralin.instashot.entity.VideoEditParams;
import com.jalralin.instashot.videoengine.VideoClip2;

import geometry.IntSize;

import events.ExportEvent;

import slideshow.videomaker.music.photoslideshow.R;

import strings.StringDecoder;

public class VideoExportPresenter2 extends BasePresenter<VideoExportView> {
    private final String tag = StringDecoder.decode("", "");
    private VideoEditParams exportConfig;
    private PrecodePresenter exporter;
    /**
     * Every callback except onProgress logs through logStatus, which reads exportConfig's media
     * clip, so exportConfig must be set before the exporter exists; onCreate keeps that order.
     */
    private final PrecodePresenter.PrecodeListener exportListener = new PrecodePresenter.PrecodeListener() {
        @Override
        public void onPrecodeFailed(Throwable e) {
            VideoExportPresenter2.this.view.showFailure();
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", ""), e);
        }

        @Override
        public void onPrecodeCancelled() {
            // Cancellation posts an event with a null item and the cancel flag set, then closes
            // the view.
            VideoExportPresenter2.this.notifyFinished((VideoClipItem) null, true);
            VideoExportPresenter2.this.view.dismiss();
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", ""), (Throwable) null);
        }

        @Override
        public void onPrecodeStarted() {
            // Start and restore both request a preview and log.
            MediaPlayerWrapper.getInstance().requestPreview();
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", ""), (Throwable) null);
        }

        @Override
        public void onInsufficientSpace(long duration) {
            // Passes the reported duration to showSaved, which opens the trim dialog with it.
            VideoExportPresenter2.this.showSaved(duration);
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", "") + duration, (Throwable) null);
        }

        @Override
        public void onProgress(float progress) {
            VideoExportPresenter2.this.view.updateProgress(progress);
        }

        @Override
        public void onPrecodeSucceeded(VideoClipItem item) {
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", ""), (Throwable) null);
            VideoExportPresenter2.this.notifyFinished(item, false);
            VideoExportPresenter2.this.view.dismiss();
        }

        @Override
        public void onPrecodeRestored() {
            MediaPlayerWrapper.getInstance().requestPreview();
            VideoExportPresenter2.this.logStatus(StringDecoder.decode("", ""), (Throwable) null);
        }
    };

    public VideoExportPresenter2(VideoExportView view) {
        super(view);
    }

    /**
     * Needs exportConfig and its media clip to be non-null. The error is attached only on failure;
     * other calls pass null.
     */
    private void logStatus(String action, Throwable e) {
        VideoClip2 clip = this.exportConfig.getMediaClip();
        String path = clip.getMediaSource();
        IntSize size = new IntSize(clip.getMediaWidth(), clip.getMediaHeight());
        AppLog.errorWithStack(this.tag, action + StringDecoder.decode("", "") + path + StringDecoder.decode("", "") + size + StringDecoder.decode("", "") + clip.getTimelineDuration() + StringDecoder.decode("", "") + clip.getExtraDuration(), e);
    }

    /**
     * Only a non-null result without cancel posts a success event. Cancel or a null result posts a
     * null item with the flag true, so onPrecodeSucceeded(null) looks the same as a cancel.
     */
    private void notifyFinished(VideoClipItem result, boolean cancel) {
        if (!cancel && result != null) {
            this.sessionManager.post(new ExportEvent(result, this.exportConfig, false));
        } else {
            this.sessionManager.post(new ExportEvent(null, this.exportConfig, true));
        }

    }

    /**
     * Sets the three texts and closes the view, then opens the trim fragment on the host activity
     * with the given duration.
     */
    private void showSaved(long exportedDuration) {
        String path = this.context.getString(R.string.s6);
        this.view.setProgressText(path);
        this.view.setMessageText(this.context.getString(R.string.k5));
        this.view.setButtonText(this.context.getString(R.string.n_));
        this.view.dismiss();
        DialogHelper.showTrimFragment(this.view.getHostActivity(), exportedDuration, true);
    }

    private void showStart() {
        this.view.showProgressBar(true);
        this.view.loadThumbnail(this.exportConfig.getMediaClip().getMediaSource());
        this.view.setProgressText(StringDecoder.decode("", ""));
    }

    @Override
    public String getLogTag() {
        return this.tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle tempData, Bundle savedData) {
        super.onCreate(intent, tempData, savedData);
        // exportConfig must come first, because showStart reads its media clip for the thumbnail
        // and the exporter gets a config derived from it.
        this.exportConfig = EditParamsFactory.fromBundle(this.context, tempData);
        this.showStart();
        this.exporter = new PrecodePresenter(this.context, ExportConfigHelper.getExportConfig(this.context, this.exportConfig), this.exportListener);
        this.logStatus(StringDecoder.decode("", ""), null);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.exporter != null) {
            this.exporter.restoreState(savedInstanceState);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.exporter != null) {
            this.exporter.saveState(outState);
        }

    }

    /**
     * Passes the flag to the exporter's handleOutcome; false also closes the view, while true
     * leaves it open. Requires onCreate to have created the exporter.
     */
    public void setRunning(boolean isRunning) {
        this.exporter.handleOutcome(isRunning);
        if (!isRunning) {
            this.view.dismiss();
        }

        AppLog.error(this.tag, StringDecoder.decode("", "") + isRunning);
    }

    /**
     * Calls the exporter's retryPrecode, then logs; requires onCreate to have created the
     * exporter.
     */
    public void cancelExport() {
        this.exporter.retryPrecode();
        AppLog.error(this.tag, StringDecoder.decode("", ""));
    }
}
