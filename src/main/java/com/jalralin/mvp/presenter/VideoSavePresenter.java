/*
 * Works through ClipQueueManager's available clips one at a time, precoding each. startExport
 * takes the first available item, shows its position, builds edit parameters and creates a
 * PrecodePresenter whose listener handles the outcome. Both failure and success mark the item and
 * call startExport again, so the queue advances until no item is left and showNoClip is shown. A
 * successful precode of an untrimmed clip is recorded in MediaPathCache, which AudioCutPresenter
 * uses to resolve Uris. The exporter's state and the queue's state are written to and read from
 * the instance-state bundle together.
 */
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

import strings.StringDecoder;
import ui.BackgroundExecutor;

public class VideoSavePresenter extends BasePresenter<BackgroundExecutor> {
    private final String tag = StringDecoder.decode("", "");
    private PrecodePresenter exporter;
    /**
     * Shared queue that supplies the clips and records whether each one is done or failed.
     */
    private ClipQueueManager taskManager = ClipQueueManager.getInstance();

    public VideoSavePresenter(BackgroundExecutor view) {
        super(view);
    }

    /**
     * Scans the available items for a matching media source. If none matches, the index ends at
     * size, so the text gets size + 1; with three items and a match at index 1, the arguments are
     * 2 and 3.
     */
    private String getClipPosition(String uri) {
        List<ClipItem> clips = taskManager.getAvailableItems(context);

        int index = 0;
        for (; index < clips.size(); ++index) {
            if (TextUtils.equals(clips.get(index).clip.getMediaSource(), uri)) {
                break;
            }
        }
        return String.format(StringDecoder.decode("", ""), index + 1, clips.size());
    }

    /**
     * Logs the message with the clip's queue position, source, dimensions, type and duration; the
     * throwable is null for outcomes that are not failures.
     */
    private void logExport(String msg, VideoClipItem clip, Throwable throwable) {
        String uri = clip.getMediaSource();
        IntSize size = new IntSize(clip.getMediaWidth(), clip.getMediaHeight());
        AppLog.errorWithStack(tag, msg + StringDecoder.decode("", "") + getClipPosition(uri)
                + StringDecoder.decode("", "") + uri + StringDecoder.decode("", "") + size + StringDecoder.decode("", "") + clip.getMediaType()
                + StringDecoder.decode("", "") + clip.getDuration(), throwable);
    }

    /**
     * Reached through onInsufficientSpace. It fills in the dialog texts, dismisses the view and
     * opens the trim fragment with the size that was passed in.
     */
    private void showExportSuccess(long duration) {
        String title = context.getString(R.string.s6);
        view.setTitle(title);
        view.setMessage(context.getString(R.string.k5));
        view.setButtonText(context.getString(R.string.n_));
        view.dismiss();

        DialogHelper.showTrimFragment(view.getFragmentManager(), duration, true);
    }

    private void showClipInfo(VideoClipItem clip) {
        // Each new item restarts the progress at 0, and the title shows its position in the queue.
        view.setProgress(0F); //reset progress
        view.setClipPath(clip.getMediaSource()); //set file uri
        view.setTitle(getClipPosition(clip.getMediaSource())); //set index
    }

    private void startExport() {
        // Null means no available item is left, which ends the chain.
        ClipItem taskItem = taskManager.findFirstAvailable(context);
        if (taskItem == null) {
            AppLog.error(tag, StringDecoder.decode("", ""));
            view.showNoClip();

        } else {
            VideoClipItem clip = new VideoClipItem(taskItem.clip);
            showClipInfo(clip);
            VideoEditParams params = EditParamsFactory.fromMediaClip(context, clip);
            PrecodePresenter.PrecodeListener listener = new PrecodePresenter.PrecodeListener() {

                @Override
                public void onPrecodeFailed(Throwable throwable) {
                    logExport(StringDecoder.decode("", ""), clip, throwable);
                    taskItem.markFailed();

                    // A failed item is marked first, so the next search returns a different item
                    // and the queue moves on.
                    startExport(); //update next task
                }

                @Override
                public void onPrecodeCancelled() {
                    logExport(StringDecoder.decode("", ""), clip, null);
                }

                @Override
                public void onPrecodeStarted() {
                    logExport(StringDecoder.decode("", ""), clip, null);
                }

                @Override
                public void onInsufficientSpace(long needsSize) {
                    showExportSuccess(needsSize);
                    logExport(StringDecoder.decode("", "") + needsSize, clip, null);
                }

                @Override
                public void onProgress(float percent) {
                    view.setProgress(percent);
                }

                @Override
                public void onPrecodeSucceeded(VideoClipItem result) {
                    logExport(StringDecoder.decode("", ""), clip, null);
                    taskItem.markDone(context, result);
                    // Records the mapping only when the clip is untrimmed, so a later lookup of
                    // the original source resolves to the precoded file.
                    if (clip.getSourceDuration() == clip.getDuration()) {
                        MediaPathCache.INSTANCE.recordEntry(clip.getMediaSource(), result.getMediaSource());
                    }

                    startExport(); //update next task
                }

                @Override
                public void onPrecodeRestored() {
                    logExport(StringDecoder.decode("", ""), clip, null);
                }
            };
            // A new exporter replaces the previous one for each item; saving, restoring and
            // cancelExport all act on the current one.
            exporter = new PrecodePresenter(context, ExportConfigHelper.getExportConfig(context, params), listener);
            logExport(StringDecoder.decode("", ""), clip, null);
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
        // The exporter is null when startExport found no item.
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

    /**
     * Passes the flag to the current exporter, if there is one, and always dismisses the view.
     */
    public void cancelExport(boolean result) {
        if (exporter != null) {
            exporter.handleOutcome(result);
        }

        view.dismiss();
    }
}
