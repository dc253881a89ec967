/*
 * Extracts the audio of one clip into dstPath on a background thread, then reads the written file
 * back as an AudioFileInfo. onPreExecute signals the callback, doInBackground exports a
 * single-clip project through the shared AudioSaver instance, and onPostExecute shows a toast on
 * failure and reports onResult or onFailure. When muteVideo is set, player voice effects are reset
 * before the save and restored after it, or restored in onCancelled. Cancellation deletes any
 * partial output and stops either VideoEditor or AudioSaver, chosen by useVideoEditor.
 */
package com.jalralin.instashot.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import android.os.AsyncTask;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoEditor;

import java.util.Collections;
import java.util.concurrent.ExecutorService;

import app.export2.ExportConfigBuilder;
import app.export.AudioSaver;
import app.util.Logger;
import app.util3.ErrorReporter;
import app.util.FileUtils2;
import app.util3.PlayerSync;
import app.util3.ToastHelper;

import slideshow.videomaker.music.photoslideshow.R;

public class AudioExtractTask extends AsyncTask<Void, Void, AudioFileInfo> {

    /**
     * Static and single-threaded, so AudioSaver releases queued by every instance run one at a
     * time, off the main thread.
     */
    public static ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    private Context context;
    private float startTime;
    private float endTime;
    private String srcPath;
    private String dstPath;
    private VideoInfoLoader.LoadCallback callback;
    private EditableClip clip;
    private boolean useVideoEditor;
    private boolean muteVideo;

    public AudioExtractTask(Context context, EditableClip info, float start, float end,
                            String srcPath, String dstPath,
                            boolean useVideoEditor, boolean muteVideo, VideoInfoLoader.LoadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.dstPath = dstPath;
        this.srcPath = srcPath;
        this.startTime = start;
        this.endTime = end;
        this.useVideoEditor = useVideoEditor;
        this.clip = info;
        this.muteVideo = muteVideo;
    }

    /**
     * Given to AudioSaver before saving; every message goes to the default Handler behaviour and
     * none is acted on here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void releaseAudioSaver() {
        AudioSaver.getInstance(context).release();
        Logger.error("AudioExtractTask", "onCancelled AudioSaver release");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Deleted first so a cancelled extraction leaves no partial file at dstPath, whichever
        // engine is stopped next.
        FileUtils2.deleteFilePath(dstPath);
        if (useVideoEditor) {
            try {
                VideoEditor.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Undoes the voice-effect reset that doInBackground applies when muting, since the
            // normal restore after the save may not have run.
            if (muteVideo) {
                PlayerSync.restoreEditsWith(context, false);
            }
            // AsyncTask runs onCancelled on the main thread, so the release is queued on the
            // shared executor instead of run inline.
            executor.execute(this::releaseAudioSaver);
        }
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            callback.onLoadBegin();
        }
    }

    @Override
    protected AudioFileInfo doInBackground(Void... params) {
        // A clip without audio yields null, which onPostExecute turns into the no-audio toast and
        // an onFailure call.
        if (!clip.getMediaInfo().hasAudio()) {
            return null;
        }

        // A copy is exported so the edited clip keeps its overlap and offset; with the overlap
        // cleared and the offset set to 0, the project spans exactly the copy's timeline duration
        // starting at zero.
        VideoClip trimmed = clip.copyClip();
        trimmed.getOverlapInfo().reset();
        trimmed.setStartOffset(0L);
        VideoProject config = new ExportConfigBuilder(context)
                .setOutputPath(dstPath)
                .setDuration(trimmed.getTimelineDuration())
                .setClipItems(Collections.singletonList(trimmed))
                .build();

        if (muteVideo) {
            PlayerSync.resetVoiceEffectsWith(context, false);
        }

        // The handler and project must be set on the singleton before saveAudio reads them.
        AudioSaver.getInstance(context).setHandler(messageHandler);
        AudioSaver.getInstance(context).setProject(config);

        // Stays -1 if saveAudio throws; only a value above zero counts as success below.
        int result = -1;

        try {
            result = AudioSaver.getInstance(context).saveAudio();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        // saveAudio may leave a worker thread running; a thread still alive is reported, then
        // joined, so releasePlayer and the restore run only after it has ended.
        Thread t = AudioSaver.getInstance(context).getThread();
        if (t != null) {
            if (t.isAlive()) {
                ErrorReporter.reportLogException2();
            }

            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        AudioSaver.getInstance(context).releasePlayer();

        if (muteVideo) {
            PlayerSync.restoreEditsWith(context, false);
        }

        // Needs both a positive result and an existing output file; otherwise the error is logged
        // and null returned.
        if (result > 0 && FileUtils2.fileExists(dstPath)) {
            return VideoInfoLoader.loadVideoInfo(context, dstPath);
        }

        Logger.error("AudioExtractTask", "Audio extract error dstPath: "
                + dstPath + ", ret: " + result);

        return null;
    }

    @Override
    protected void onPostExecute(AudioFileInfo audioInfo) {
        super.onPostExecute(audioInfo);

        // The toast checks that the returned path still exists, but the callback below sends
        // onResult for any non-null info.
        if (audioInfo != null && FileUtils2.fileExists(audioInfo.getPath())) {
            Logger.error("AudioExtractTask", "audioConvert success, " + audioInfo.getName());
        } else {
            if (!clip.getMediaInfo().hasAudio()) {
                ToastHelper.showText(context, context.getString(R.string.no_audio));
            } else {
                Logger.error("AudioExtractTask", "audioConvert failed, covert dst path does not exist");
                ToastHelper.showText(context, context.getString(R.string.file_not_support));
            }
        }

        if (callback != null) {
            if (audioInfo == null) {
                callback.onFailure();
            } else {
                callback.onResult(audioInfo);
            }
        }
    }
}
