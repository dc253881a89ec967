package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.instashot.common.VideoClipItem;
import com.jalralin.instashot.entity.EditParamsFactory;
import com.jalralin.instashot.entity.VideoEditParams;

import geometry.IntSize;

import app.presenter.BasePresenter;
import app.util.AppLog;
import app.util2.DialogHelper;

import java.util.List;

import slideshow.videomaker.music.photoslideshow.R;

import clip.ClipItem;
import clip.ClipQueueManager;

import ui.BackgroundExecutor;

public class VideoSavePresenter extends BasePresenter<BackgroundExecutor> {
    private final String tag = mk.a_2.a("", "");
    private PrecodePresenter exporter;
    private ClipQueueManager taskManager = ClipQueueManager.getInstance();

    public VideoSavePresenter(BackgroundExecutor view) {
        super(view);
    }

    private String getClipPosition(String uri) {
        List<ClipItem> clips = taskManager.getAvailableItems(context);

        int index = 0;
        for (; index < clips.size(); ++index) {
            if (TextUtils.equals(clips.get(index).clip.getMediaSource(), uri)) {
                break;
            }
        }
        return String.format(mk.a_2.a("", ""), index + 1, clips.size());
    }

    private void logExport(String msg, VideoClipItem clip, Throwable throwable) {
        String uri = clip.getPath();
        IntSize size = new IntSize(clip.getWidth(), clip.getHeight());
        AppLog.errorWithStack(tag, msg + mk.a_2.a("", "") + getClipPosition(uri)
                + mk.a_2.a("", "") + uri + mk.a_2.a("", "") + size + mk.a_2.a("", "") + clip.getMediaType()
                + mk.a_2.a("", "") + clip.getDuration(), throwable);
    }

    private void showExportSuccess(long duration) {
        String title = context.getString(R.string.s6);
        view.setTitle(title);
        view.setMessage(context.getString(R.string.k5));
        view.setButtonText(context.getString(R.string.n_));
        view.dismiss();

        DialogHelper.showTrimFragment(view.getFragmentManager(), duration, true);
    }

    private void showClipInfo(VideoClipItem clip) {
        view.setProgress(0F); //reset progress
        view.setClipPath(clip.getPath()); //set file uri
        view.setTitle(getClipPosition(clip.getPath())); //set index
    }

    private void startExport() {
        ClipItem taskItem = taskManager.findFirstAvailable(context);
        if (taskItem == null) {
            AppLog.error(tag, mk.a_2.a("", ""));
            view.showNoClip();

        } else {
            VideoClipItem clip = new VideoClipItem(taskItem.clip);
            showClipInfo(clip);
            VideoEditParams params = EditParamsFactory.fromMediaClip(context, clip);
            PrecodePresenter.PrecodeListener listener = new PrecodePresenter.PrecodeListener() {

                @Override
                public void onPrecodeFailed(Throwable throwable) {
                    logExport(mk.a_2.a("", ""), clip, throwable);
                    taskItem.markFailed();

                    startExport(); //update next task
                }

                @Override
                public void onPrecodeCancelled() {
                    logExport(mk.a_2.a("", ""), clip, null);
                }

                @Override
                public void onPrecodeStarted() {
                    logExport(mk.a_2.a("", ""), clip, null);
                }

                @Override
                public void onInsufficientSpace(long needsSize) {
                    showExportSuccess(needsSize);
                    logExport(mk.a_2.a("", "") + needsSize, clip, null);
                }

                @Override
                public void onProgress(float percent) {
                    view.setProgress(percent);
                }

                @Override
                public void onPrecodeSucceeded(VideoClipItem result) {
                    logExport(mk.a_2.a("", ""), clip, null);
                    taskItem.markDone(context, result);
                    if (clip.getSourceDuration() == clip.getDuration()) {
                        MediaPathCache.INSTANCE.recordEntry(clip.getPath(), result.getPath());
                    }

                    startExport(); //update next task
                }

                @Override
                public void onPrecodeRestored() {
                    logExport(mk.a_2.a("", ""), clip, null);
                }
            };
            exporter = new PrecodePresenter(context, ExportConfigHelper.getExportConfig(context, params), listener);
            logExport(mk.a_2.a("", ""), clip, null);
        }
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle state) {
        super.onCreate(intent, args, state);
        startExport();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (exporter != null) {
            exporter.restoreState(state);
        }
        taskManager.restoreState(context, state);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (exporter != null) {
            exporter.saveState(state);
        }
        taskManager.saveState(context, state);
    }

    public void cancelExport(boolean result) {
        if (exporter != null) {
            exporter.handleOutcome(result);
        }

        view.dismiss();
    }
}
