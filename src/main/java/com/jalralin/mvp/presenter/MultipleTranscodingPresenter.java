/*
 * Runs a dialog that down-samples the queued clips one at a time. processCreate starts a chain:
 * transcodeNextClip takes the first prepared item from the shared VideoSelectionHelper queue,
 * builds a down-sample save task for it and attaches a callback, and the result and error
 * callbacks call transcodeNextClip again until no prepared item is left and the view shows its
 * empty state. Progress text counts against the ready-clip list. The current task and the queue
 * are saved and restored with the activity's state bundle, and cancelTranscode stops the running
 * task and closes the dialog.
 */
package com.jalralin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.Logger;

import java.util.List;

import app.util3.DialogHelper;

import app.mvp.view2.DialogView;
import app.videoselection.VideoSelectionHelper;
import app.videoselection.VideoSelectionItem;

import com.jalralin.instashot.common.EditableClip;
import com.jalralin.instashot.entity.SaveVideoData;
import com.jalralin.instashot.entity.SaveVideoFactory;

import presenter.BasePresenter;

import slideshow.videomaker.music.photoslideshow.R;

import app.geometry.Size2;

public class MultipleTranscodingPresenter extends BasePresenter<DialogView> {
    private final String TAG = "MultipleTranscodingPresenter";

    /**
     * Task for the clip now running, replaced on each transcodeNextClip call; it stays null if the
     * queue had nothing prepared, which is why cancel and state handling check it.
     */
    private VideoSaveClientImpl transcodingTask;
    private VideoSelectionHelper transcodeQueue;

    public MultipleTranscodingPresenter(DialogView view) {
        super(view);

        transcodeQueue = VideoSelectionHelper.getInstance();
    }

    /**
     * Gives the 1-based position of the clip among the ready clips, found by a linear scan on
     * path; with three ready clips and the path matching the second, the scan stops at index 1 and
     * the text is "2 / 3".
     */
    private String getProgressText(String path) {
        int index = 0;
        List<VideoSelectionItem> items = transcodeQueue.getReadyClips(context);
        while (index < items.size() && !TextUtils.equals(items.get(index).clipInfo.getPath(), path)) {
            ++index;
        }

        return String.format("%d / %d", index + 1, items.size());
    }

    /**
     * Every status, including start and finish, is logged at error level; th is null except for
     * failures.
     */
    private void logTranscodeStatus(String message, EditableClip clip, Throwable th) {
        String clipPath = clip.getPath();
        Size2 size = new Size2(clip.getMediaWidth(), clip.getMediaHeight());
        Logger.errorWithThrowable(TAG, message +
                ", progress=" + getProgressText(clipPath) +
                ", transcoding file=" + clipPath +
                ", resolution=" + size +
                "，cutDuration=" + clip.getTimelineDuration() +
                ", totalDuration=" + clip.getSourceDuration(), th);
    }

    /**
     * Fills the dialog with the low-storage hint, error and OK title, dismisses it, then opens the
     * clear-cache tips with the space the save asked for.
     */
    private void showLowStorage(long requiredSpace) {
        final String msg = context.getString(R.string.sd_card_space_not_enough_hint);
        view.setHint(msg);
        view.showError(context.getString(R.string.low_storage_space));
        view.showTitle(context.getString(R.string.ok));
        view.dismiss();
        DialogHelper.showClearCacheTips(view.getActivity(), requiredSpace, true);
    }

    private void showClipStart(EditableClip clip) {
        view.setProgressValue(0);
        view.showSubtitle(clip.getPath());
        view.setHint(getProgressText(clip.getPath()));
    }

    private void transcodeNextClip() {
        final VideoSelectionItem item = transcodeQueue.findFirstPreparedClip(context);
        // No prepared item left means the whole queue has been handled, so the chain ends here.
        if (item == null) {
            Logger.error(TAG, "all clip transcoding finished");
            view.showEmpty();
            return;
        }
        final EditableClip clip = new EditableClip(item.clipInfo);
        showClipStart(clip);

        SaveVideoData settings = SaveVideoFactory.createDownSampleTask(context, clip);
        transcodingTask = new VideoSaveClientImpl(context, ExportHelper.getOrCreateExport(context, settings),
                new VideoSaveClientImpl.SaveCallback() {
                    @Override
                    public void onStarted() {
                        logTranscodeStatus("transcoding started", clip, null);
                    }

                    @Override
                    public void onProgress(float progress) {
                        view.setProgressValue(progress);
                    }

                    @Override
                    public void onNoResult() {
                        logTranscodeStatus("transcoding canceled", clip, null);
                    }

                    @Override
                    public void onResult(EditableClip result) {
                        logTranscodeStatus("transcoding finished", clip, null);
                        item.saveResult(context, result);
                        // Only an untrimmed clip, whose duration equals its source duration, gets
                        // its source path mapped to the transcoded file's path.
                        if (clip.getDuration() == clip.getSourceDuration()) {
                            PreTranscodingInfoLoader.sharedInstance.insertInfo(clip.getPath(), result.getPath());
                        }
                        // Continues the chain with the next prepared clip from inside the
                        // callback.
                        transcodeNextClip();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logTranscodeStatus("transcoding failed", clip, throwable);
                        // Marks the item failed and moves on, so one failed clip does not stop the
                        // rest of the queue.
                        item.markFailed();
                        transcodeNextClip();
                    }

                    @Override
                    public void onResumed() {
                        logTranscodeStatus("transcoding resumed", clip, null);
                    }

                    @Override
                    public void onNoSpace(long requiredSpace) {
                        showLowStorage(requiredSpace);
                        logTranscodeStatus("transcoding insufficient disk space, " + requiredSpace, clip, null);
                    }
                });

        logTranscodeStatus("transcoding clip start", clip, null);
    }

    @Override
    public String getPresenterTag() {
        return TAG;
    }

    @Override
    public void processCreate(Intent intent, Bundle bundle, Bundle state) {
        super.processCreate(intent, bundle, state);

        transcodeNextClip();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Null here when no clip was ever started, in which case only the queue state is restored.
        if (transcodingTask != null) {
            transcodingTask.restoreState(state);
        }
        transcodeQueue.restoreState(context, state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (transcodingTask != null) {
            transcodingTask.saveState(outState);
        }
        transcodeQueue.saveState(context, outState);
    }

    /**
     * The click flag goes to the task unchanged; the dialog is dismissed whether or not a task
     * exists.
     */
    public void cancelTranscode(boolean isClick) {
        if (transcodingTask != null) {
            transcodingTask.cancel(isClick);
        }
        view.dismiss();
    }
}
