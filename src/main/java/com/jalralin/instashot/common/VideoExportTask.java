/*
 * AsyncTask that renders one VideoClipItem's audio to mOutputPath and loads the output file's info
 * for a LoadCallback. doInBackground copies the item, builds a VideoProject with that copy as its
 * only entry and drives the shared AudioExporter. It waits for the exporter's thread and returns
 * info only when the result is positive and the file exists. onPostExecute shows a toast on
 * failure and reports onResult or onFailure. onCancelled deletes the output and stops whichever
 * export path mSkipExport selects.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.audio.AudioExporter;
import app.project2.ProjectBuilder;
import app.util.AppLog;
import app.util2.AppToast;
import app.util2.ClipStateResetter;
import app.util2.ErrorReporter;
import app.util2.FileUtils;

import android.os.AsyncTask;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;

public class VideoExportTask
        extends AsyncTask<Void, Void, AudioFileInfo> {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Single-thread executor that onCancelled uses to cancel the exporter off the main thread;
     * being static, it is shared by every task.
     */
    public static ExecutorService EXECUTOR = java.util.concurrent.Executors.newSingleThreadExecutor();
    private Context mContext;
    private VideoClipItem mProject;
    private float mStartTime;
    private float mEndTime;
    private boolean mShowLoading;
    private String mSourcePath;
    /**
     * On cancel, true selects VideoEditor.cancel and false selects the AudioExporter cancel path.
     */
    private boolean mSkipExport;
    private String mOutputPath;
    private VideoInfoLoader.LoadCallback mListener;

    /**
     * Passed to the exporter in doInBackground; it only falls through to the default message
     * handling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public VideoExportTask(Context context, VideoClipItem videoClipItem, float startTime, float endTime, String sourcePath, String outputPath, boolean skipExport, boolean showLoading, VideoInfoLoader.LoadCallback listener) {
        mContext = context;
        mListener = listener;
        mOutputPath = outputPath;
        mSourcePath = sourcePath;
        mStartTime = startTime;
        mEndTime = endTime;
        mSkipExport = skipExport;
        mProject = videoClipItem;
        mShowLoading = showLoading;
    }

    /**
     * Cancels the shared AudioExporter; runs on EXECUTOR from onCancelled.
     */
    private void releaseEditor() {
        AudioExporter.getInstance(mContext).cancel();
        AppLog.error(TAG, StringDecoder.decode("", ""));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The partial output file is deleted first, whichever path follows.
        FileUtils.deleteFilePath(mOutputPath);
        if (mSkipExport) {
            try {
                VideoEditor.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Undoes the resetClips that doInBackground performs when mShowLoading is set.
            if (mShowLoading) {
                ClipStateResetter.restoreClips(mContext, false);
            }
            EXECUTOR.execute(() -> releaseEditor());
        }
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onLoadBegin();
        }
    }

    @Override
    protected AudioFileInfo doInBackground(Void... paramVarArgs) {
        int result = -1;

        // No audio means nothing to export; onPostExecute then shows the no-audio toast.
        if (!mProject.getMediaInfo().hasAudio()) {
            return null;
        }

        // Works on a copy, so the caller's item keeps its overlap info and media time offset.
        VideoClipItem item = mProject.copyItem();
        item.getOverlapInfo().reset();

        item.setMediaTimeOffset(0L);

        VideoProject project = new ProjectBuilder(mContext)
                .setOutputPath(mOutputPath)
                .setDuration(item.getTimelineDuration())
                .setVideoEntries(Collections.singletonList(item))
                .build();

        // Paired with restoreClips after the export, or in onCancelled.
        if (mShowLoading) {
            ClipStateResetter.resetClips(mContext, false);
        }

        AudioExporter.getInstance(mContext).setHandler(mHandler);
        AudioExporter.getInstance(mContext).setProject(project);
        try {
            // result stays -1 if exportAudio throws, and that later counts as failure.
            result = AudioExporter.getInstance(mContext).exportAudio();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If the export thread is still alive here, an IO error is reported; it is then joined so
        // the player is released only after the thread ends.
        Thread thread = AudioExporter.getInstance(mContext).getThread();
        if (thread != null) {
            if (thread.isAlive()) {
                ErrorReporter.reportIoError();
            }
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        AudioExporter.getInstance(mContext).releasePlayer();
        if (mShowLoading) {
            ClipStateResetter.restoreClips(mContext, false);
        }

        // Success needs a positive result and an existing file; e.g. result 0 with the file
        // present still returns null and logs the path and the result.
        if (result > 0 && FileUtils.fileExists(mOutputPath)) {
            return VideoInfoLoader.loadVideoInfo(mContext, mOutputPath);
        } else {
            AppLog.error(TAG, StringDecoder.decode("", "") + mOutputPath + StringDecoder.decode("", "") + result);
            return null;
        }
    }

    @Override
    protected void onPostExecute(AudioFileInfo result) {
        super.onPostExecute(result);
        // The file is checked again on the main thread, so a file missing at this point triggers
        // the failure toast even when the result is non-null.
        if (result == null || !FileUtils.fileExists(result.getPath())) {
            if (!mProject.getMediaInfo().hasAudio()) {
                AppToast.showText(mContext, mContext.getString(R.string.mq));
            } else {
                AppLog.error(TAG, StringDecoder.decode("", ""));
                AppToast.showText(mContext, mContext.getString(R.string.hc));
            }
        } else {
            AppLog.error(TAG, StringDecoder.decode("", "") + result.getName());
        }

        // The listener gets onResult for any non-null result, even when the toast branch above ran
        // because the file was gone.
        if (mListener != null) {
            if (result == null) {
                mListener.onFailure();
            } else {
                mListener.onResult(result);
            }
        }
    }
}
