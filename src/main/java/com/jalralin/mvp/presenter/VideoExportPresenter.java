/*
 * Shows a progress dialog while a clip is processed and reports the outcome. onCreate rebuilds the
 * clip item and its index from the arguments bundle, then hands them to a VideoReversePresenter.
 * That presenter's callback forwards progress, cancel, error, result and low-disk events to the
 * view. State save and restore, pause changes, cancel and destroy are all passed on to that
 * exporter. The exporter is only assigned in onCreate, so every method except onDestroy expects
 * onCreate to have run first.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.VideoClipItem;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;

import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.google.gson.GsonBuilder;

import geometry.IntSize;
import app.presenter.BasePresenter;
import strings.StringDecoder;
import com.google.gson.reflect.TypeToken;
import app.util2.DialogHelper;
import app.util.AppLog;
import views.VideoExportView;

import java.lang.reflect.Modifier;

import slideshow.videomaker.music.photoslideshow.R;

public class VideoExportPresenter extends BasePresenter<VideoExportView> {
    private final String logTag = StringDecoder.decode("", "");
    private VideoClipItem item;
    private int itemIndex;
    private VideoReversePresenter exporter;

    /**
     * Sets itemIndex as a side effect, then rebuilds the clip with Gson. A Matrix adapter is
     * registered and final, transient and static fields are skipped, so only plain instance fields
     * are filled from the JSON.
     */
    private VideoClipItem restoreItem(Bundle bundle1) {
        itemIndex = bundle1.getInt(StringDecoder.decode("", ""));
        String serialized = bundle1.getString(StringDecoder.decode("", ""));
        VideoClip2 clip = new GsonBuilder()
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .create()
                .fromJson(serialized, new TypeToken<VideoClip2>() {}.getType());
        return new VideoClipItem(clip);
    }

    /**
     * Joins the message with the media source, size, start and end time of item into one log line,
     * so item must already be restored.
     */
    private void logError(String message, Throwable throwable) {
        String itemName = item.getMediaSource();
        IntSize sizes = new IntSize(item.getMediaWidth(), item.getMediaHeight());
        AppLog.errorWithStack(logTag,
                message + StringDecoder.decode("", "")
                        + itemName + StringDecoder.decode("", "")
                        + sizes + StringDecoder.decode("", "")
                        + item.getStartTime() + StringDecoder.decode("", "")
                        + item.getEndTime(), throwable);
    }

    /**
     * Puts the dialog in its saving state: progress bar on, a thumbnail of the item's media, and
     * the initial progress text.
     */
    private void showSavingState() {
        view.showProgressBar(true);
        view.loadThumbnail(item.getMediaSource());
        view.setProgressText(StringDecoder.decode("", ""));
    }

    /**
     * Runs from onLowDiskSpace with the value that callback received. It sets the dialog texts,
     * dismisses the dialog and passes the same value on to the trim fragment opened on the host
     * activity.
     */
    private void showSaveSuccess(long l) {
        String s = context.getString(R.string.s6);
        view.setProgressText(s);
        view.setMessageText(context.getString(R.string.k5));
        view.setButtonText(context.getString(R.string.n_));
        view.dismiss();
        DialogHelper.showTrimFragment(view.getHostActivity(), l, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before onCreate has built the exporter.
        if (exporter != null) {
            exporter.cancelTimer();
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    public VideoExportPresenter(VideoExportView exportView) {
        super(exportView);
    }

    @Override
    public void onCreate(Intent intent, Bundle bundle, Bundle bundle1) {
        super.onCreate(intent, bundle, bundle1);
        // The item must be restored before showSavingState and the exporter are set up, because
        // both read it.
        item = restoreItem(bundle);
        showSavingState();
        exporter = new VideoReversePresenter(context, itemIndex, item,
                new ExportCallback(itemIndex, item) {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        view.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors or results that arrive after the dialog was closed are dropped,
                        // so a closed view is never touched.
                        if (view.isDismissed()) {
                            return;
                        }
                        super.onError(throwable);
                        view.showFailure();
                    }

                    @Override
                    public void setProgress(float f) {
                        super.setProgress(f);
                        view.updateProgress(f);
                    }

                    @Override
                    public void onResult(VideoClipItem mediaClip) {
                        if (view.isDismissed()) {
                            return;
                        }
                        super.onResult(mediaClip);
                        view.dismiss();
                    }

                    @Override
                    public void onLowDiskSpace(long l) {
                        super.onLowDiskSpace(l);
                        showSaveSuccess(l);
                    }
                });
        // Logs the item's details with no throwable attached.
        logError(StringDecoder.decode("", ""), null);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        exporter.restoreState(bundle);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        exporter.saveState(bundle);
    }

    public void onPauseChanged(boolean pause) {
        exporter.onActivityExit(pause);
        // A false value dismisses the dialog, after the exporter has been told of the change.
        if (!pause) {
            view.dismiss();
        }
        AppLog.error(logTag, StringDecoder.decode("", "") + pause);
    }

    public void cancelExport() {
        exporter.restart();
        AppLog.error(logTag, StringDecoder.decode("", ""));
    }
}
