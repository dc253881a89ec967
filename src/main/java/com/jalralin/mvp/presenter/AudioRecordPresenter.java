/*
 * Runs one voice-over recording session on the editing timeline: it captures audio through
 * recorderTask into a new file, then loads that file and inserts it as a clip at the playhead
 * position where recording began. startRecording mutes and starts the player, then prepares the
 * recorder with a fresh path kept in recordName. stopRecording stops the recorder, notes the end
 * position, restores the volume and passes the file to the loader, whose callback adds the clip
 * only when it lasts at least 100,000 microseconds. applyRecord, cancelRecord, rerecord and
 * finishRecording later find that clip by matching clip paths against recordName, then keep,
 * select or remove it and close the recording fragment.
 */
package com.jalralin.mvp.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioRecord;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import android.animation.AnimatorListenerAdapter;
import com.jalralin.exception.ApplyRecordExecption;
import com.jalralin.exception.AudioRecorderOccupiedExecption;
import com.jalralin.exception.AudioRecorderTooShortExecption;
import com.jalralin.exception.AudioTranscodingFailedExecption;
import com.jalralin.exception.CancelRecordExecption;
import com.jalralin.exception.CreateAudioRecorderTaskExecption;
import com.jalralin.exception.NullAudioRecorderTaskException;
import com.jalralin.exception.RerecordExecption;
import com.jalralin.graphicproc.utils.NoopListener;
import com.jalralin.graphics.entity.ClipItem;
import com.jalralin.instashot.common.AudioRecorder;
import com.jalralin.instashot.common.CopiedClip;
import com.jalralin.instashot.common.VideoInfoLoader;
import com.jalralin.instashot.fragment.video.AudioRecordFragment;
import com.jalralin.instashot.videoengine.AudioFileInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import app.report.CrashReporter;
import app.export.AudioDecoder;
import app.util2.AppToast;
import app.util3.AppUtils;
import app.editor.playback.AnalyticsEvent;
import app.editor.playback.HistoryManager;
import seek.SeekState;
import slideshow.videomaker.music.photoslideshow.R;
import strings.StringDecoder;
import app.clip.ClipChangeListener;
import app.mvp.view.PlaybackView;
import app.util.AppLog;
import app.util.FileUtils2;
import app.util.TextUtil;
import app.util.ThreadUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioRecordPresenter extends BaseClipPresenter<PlaybackView> {

    private final String logTag = StringDecoder.decode("", "");

    private boolean animationEnded;
    /**
     * A value of -1 means unset; onRestoreInstanceState moves the view markers only when both
     * positions are set.
     */
    private long startPosition = -1, endPosition = -1;
    /**
     * Index of the clip under the playhead at session start, kept across instance state.
     */
    private int trackIndex = -1;
    /**
     * Path of the file being recorded, set by startRecording and cleared by rerecord; while it is
     * null, supportsSeek returns false.
     */
    private String recordName;

    /**
     * Null when construction failed; every use in this class checks for null first.
     */
    private final AudioRecorder recorderTask;
    /**
     * Created by scheduleDelayedRefresh and posted at most once by postPendingRunnable; while it
     * is non-null, isRecordingOrPending reports true.
     */
    private Runnable pendingRunnable;

    /**
     * When a deleted timeline clip is a VideoClip, its file on disk is deleted too, so discarded
     * recordings leave no files behind.
     */
    private final ClipChangeListener timelineListener = new NoopListener() {
        @Override
        public void onClipDeleted(ClipItem clip) {
            super.onClipDeleted(clip);
            if (clip instanceof VideoClip) {
                FileUtils2.deleteFilePath(((VideoClip) clip).getPath());
            }
        }
    };

    /**
     * Receives the result of the load started in stopRecording; begin, cancel and failure only
     * switch the view's recording indicator.
     */
    private final VideoInfoLoader.LoadCallback recorderListener = new VideoInfoLoader.LoadCallback() {
        @Override
        public void onLoadBegin() {
            view.setRecordingState(true);
        }

        @Override
        public void onCancel() {
            view.setRecordingState(false);
        }

        @Override
        public void onFailure() {
            view.setRecordingState(false);
        }

        @Override
        public void onSuccess(AudioFileInfo audioFileInfo) {
            if (isRecordLongEnough(audioFileInfo)) {
                // Taking clipManager's lock makes the add to the manager and the insert into the
                // player one step for any thread that takes the same lock.
                synchronized (clipManager.getLock()) {
                    CopiedClip copiedClip = createRecordClip(audioFileInfo);
                    clipManager.addClip(copiedClip);
                    player.insertClip(copiedClip);
                    pauseAtCurrent();
                    // Requests the waveform for the new clip's cropped range, which here is the
                    // whole file.
                    AudioDecoder.instance.getWaveform(copiedClip.getPath(),
                            copiedClip.getCropStart(), copiedClip.getCropEnd());
                    view.showRecordSaved();
                    view.setRecordingState(false);
                }
            } else {
                handleRecordFailure(audioFileInfo);
            }
        }
    };

    private VideoInfoLoader audioRecorder;

    public AudioRecordPresenter(PlaybackView view) {
        super(view);

        audioRecorder = new VideoInfoLoader();
        clipManager.addListener(timelineListener);

        recorderTask = createRecorderTask();
    }

    private boolean isRecordLongEnough(AudioFileInfo audioFileInfo) {
        // 100,000 microseconds is 0.1 s; a null info also counts as too short and goes to
        // handleRecordFailure.
        return audioFileInfo != null && audioFileInfo.getDuration() >= /* 0.1s in micros */ 100_000;
    }

    private boolean hasSingleTrack() {
        return clipManager.getTrackCount() == 1;
    }

    /**
     * The clip spans the whole file from startPosition at speed 1 and volume 1; the crop and trim
     * ends read getSourceDuration only after setDurationMicros has run.
     */
    private CopiedClip createRecordClip(AudioFileInfo fileInfo) {
        CopiedClip clip = new CopiedClip(null);
        clip.setPath(fileInfo.getPath());
        clip.setTimelineStart(startPosition);
        clip.setDurationMicros((long) fileInfo.getDuration());
        clip.setCropStart(0);
        clip.setCropEnd(clip.getSourceDuration());
        clip.setTrimStart(0);
        clip.setTrimEnd(clip.getSourceDuration());
        clip.setSpeedRatio(1f);
        clip.setColor(Color.parseColor(StringDecoder.decode("", "")));
        clip.setVolume(1f);
        clip.setName(buildRecordName());
        return clip;
    }

    /**
     * Builds a timestamp-named path in the directory from getStickerDir and passes it to
     * ensureFile before the recorder writes to it.
     */
    private String buildRecordPath() {
        String path = AppUtils.getStickerDir(context) + File.separator +
                AppUtils.buildTimestampName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        FileUtils2.ensureFile(path);
        return path;
    }

    /**
     * Playback is paused first, then the clip is taken out of both the player and clipManager so
     * the two stay in step.
     */
    private void removeRecordClip(CopiedClip clip) {
        player.pause();
        player.removeClip(clip);
        clipManager.removeClip(clip);
    }

    private boolean isNotRecordable() {
        return view.isLoading() || recordName == null;
    }

    /**
     * Posts the refresh one animation frame later and clears the field, so each scheduled refresh
     * runs only once.
     */
    private void postPendingRunnable() {
        if (pendingRunnable != null) {
            ThreadUtils.postDelayed(pendingRunnable, ValueAnimator.getFrameDelay());
            pendingRunnable = null;
        }
    }

    /**
     * Indexes below 10 and those of 10 or more use separate format patterns; for example, 3 uses
     * the first pattern and 12 the second.
     */
    private String buildRecordName() {
        int index = nextRecordIndex();
        if (index < 10) {
            return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), index);
        } else {
            return String.format(Locale.ENGLISH, StringDecoder.decode("", ""), index);
        }
    }

    /**
     * recordName holds the recorded file's path, so the clip is found by exact path equality; a
     * null or empty name returns null.
     */
    private CopiedClip findRecordClip() {
        if (TextUtils.isEmpty(recordName)) {
            return null;
        }
        for (CopiedClip clip : clipManager.getClips()) { // find exactly same clip
            if (TextUtils.equals(clip.getPath(), recordName)) {
                return clip;
            }
        }
        return null;
    }

    /**
     * With a seek state, the result is the start of clip seekState.index plus the offset: a start
     * of 2,000,000 plus 500,000 gives 2,500,000. Without one, the player's position is used.
     */
    private long getCurrentClipPosition() {
        SeekState seekState = view.getSeekState();
        if (seekState != null) {
            return timeline.getClipStartTime(seekState.index) + seekState.offset;
        }
        return player.getCurrentPosition();
    }

    /**
     * True only while the recorder is initialized and in recording mode; isRecordReady is the same
     * test for the stopped mode.
     */
    private boolean isRecordingActive() {
        return recorderTask != null && recorderTask.getState() == AudioRecord.STATE_INITIALIZED
                && recorderTask.getMode() == AudioRecord.RECORDSTATE_RECORDING;
    }

    /**
     * Playback runs muted while recording; restorePlayback sets the volume back to 1.
     */
    private void resetPlayer() {
        player.stopPlayback();
        player.setVolume(0f);
    }

    /**
     * If construction throws, the error is shown and logged and null is returned; onCreate then
     * closes the fragment.
     */
    private AudioRecorder createRecorderTask() {
        try {
            return new AudioRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            AppToast.showText(context, context.getString(R.string.o4));

            Throwable t = new CreateAudioRecorderTaskExecption(StringDecoder.decode("", ""), e);
            AppLog.errorWithStack(logTag, t.getMessage(), e);
        }
        return null;
    }

    /**
     * Only clips with non-empty index text and a path containing a fixed substring count; the
     * result is one past the highest index and never below 1. Indexes "2" and "5" give 6, and
     * unparsable text counts as -1, which yields 0 and so never raises the result.
     */
    private int nextRecordIndex() {
        int index = 1;
        for (CopiedClip clip : clipManager.getClips()) {
            if (!TextUtils.isEmpty(clip.getIndexText()) &&
                    TextUtil.containsIgnoreCase(clip.getPath(),
                            StringDecoder.decode("", ""))) {
                int current;
                try {
                    current = Integer.parseInt(clip.getIndexText());
                } catch (Exception e) {
                    e.printStackTrace();
                    current = -1;
                }
                index = Math.max(index, current + 1);
            }
        }
        return index;
    }

    /**
     * Any earlier copy is removed from the handler, and the new one is only stored here;
     * postPendingRunnable posts it later.
     */
    private void scheduleDelayedRefresh() {
        if (pendingRunnable != null) {
            ThreadUtils.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                view.refreshRecordTime();
            }
        };
    }

    /**
     * Clears animationEnded so onStateChanged holds back the pending refresh until the scroll
     * animation to startPosition's clip range has finished.
     */
    private void animateToRecordPosition() {
        animationEnded = false;

        view.resetPanel();
        final ClipPosition position = getRangeForPosition(startPosition);
        view.animateToRange(position.index, position.startTime, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationEnded = true;
                view.scrollToPosition(toTimelineTime(position.index, position.startTime));
            }
        });
        // Playback of the range starts together with the animation.
        player.playRange(position.index, position.startTime, true);
    }

    private void showTooShortToast() {
        // The message joins a resource string with the 0.1 s minimum, formatted from 100,000
        // microseconds.
        AppToast.showTextDuration(context, context.getString(R.string.b5) +
                String.format(StringDecoder.decode("", ""), microsToSeconds(100_000)), Toast.LENGTH_SHORT);
    }

    private void showRecorderBusyToast() {
        AppToast.showTextResDuration(context, R.string.o4, Toast.LENGTH_SHORT);
    }

    /**
     * Divides by 1,000,000 microseconds per second, so 100,000 becomes 0.1.
     */
    private float microsToSeconds(float micros) {
        return micros / TimeUnit.SECONDS.toMicros(1);
    }

    private void restorePlayback() {
        player.resetState();
        player.setVolume(1f);
    }

    /**
     * A null info is reported as a transcoding failure, and a short one is reported and its file
     * deleted; in every case the too-short toast is shown and the fragment closed.
     */
    private void handleRecordFailure(AudioFileInfo fileInfo) {
        if (fileInfo == null) {
            Throwable t = new AudioTranscodingFailedExecption(StringDecoder.decode("", ""));
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);
        } else if (fileInfo.getDuration() < 100_000) {
            Throwable t = new AudioRecorderTooShortExecption(StringDecoder.decode("", "") + fileInfo.getDuration());
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);

            FileUtils2.deleteFilePath(fileInfo.getPath());
        }

        // show warning toast
        showTooShortToast();
        view.dismissFragment(AudioRecordFragment.class);
        view.setControlsEnabled(false);
    }

    /**
     * A null recorder and a recorder that failed to prepare are reported as different errors, and
     * the file at recordName is deleted in both cases.
     */
    private void handleRecorderError() {
        Throwable t;
        if (recorderTask == null) {
            t = new NullAudioRecorderTaskException(StringDecoder.decode("", ""));
        } else {
            t = new AudioRecorderOccupiedExecption(context.getString(R.string.o4));
        }
        AppLog.error(logTag, t.getMessage());
        CrashReporter.report(t);

        // show warning toast
        showRecorderBusyToast();
        FileUtils2.deleteFilePath(recordName);

        view.dismissFragment(AudioRecordFragment.class);
        view.setControlsEnabled(false);
    }

    /**
     * While recording, the playback position is mirrored to the view as the moving end marker.
     */
    @Override
    public void onPositionChanged(long position) {
        super.onPositionChanged(position);
        if (isRecordingActive()) {
            view.setPlaybackPosition(position);
        }
    }

    /**
     * Unregistering the listener stops later clip deletions from removing files through this
     * presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recorderTask != null) {
            recorderTask.release();
        }
        player.pause();
        clipManager.removeListener(timelineListener);
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);

        // Without a recorder, the session closes at once.
        if (recorderTask == null) {
            view.showRecorderUnavailable();
            view.dismissFragment(AudioRecordFragment.class);
            view.setControlsEnabled(false);
        }

        // Only a fresh start captures the position; a restored session gets its values from
        // onRestoreInstanceState.
        if (savedInstanceState == null) {
            startPosition = player.getCurrentPosition();
            trackIndex = getCurrentClipIndex();
        }
    }

    /**
     * Keeps the recorded clip and selects it. Controls are re-enabled only when clipManager has
     * exactly one track, and a missing clip is reported together with recordName and the track
     * count.
     */
    public void applyRecord() {
        CopiedClip clip = findRecordClip();
        boolean hasSingleTrack = hasSingleTrack();
        if (clip != null) {
            player.pause();
            clipManager.selectClip(clip);
        } else {
            Throwable t = new ApplyRecordExecption(StringDecoder.decode("", "") +
                    recordName + StringDecoder.decode("", "") + clipManager.getTrackCount());
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);
        }

        view.dismissFragment(AudioRecordFragment.class);
        view.setControlsEnabled(hasSingleTrack);
        HistoryManager.getInstance(context).recordAction(AnalyticsEvent.AUDIO_RECORD);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys are read with defaults -1, -1, 0 and null, matching what onSaveInstanceState
        // writes.
        startPosition = savedInstanceState.getLong(StringDecoder.decode("", ""), -1);
        endPosition = savedInstanceState.getLong(StringDecoder.decode("", ""), -1);
        trackIndex = savedInstanceState.getInt(StringDecoder.decode("", ""), 0);
        recordName = savedInstanceState.getString(StringDecoder.decode("", ""), null);
        if (startPosition != -1 && endPosition != -1) {
            view.setCurrentPosition(startPosition);
            view.setPlaybackPosition(endPosition);
        }
    }

    /**
     * While recording, this only stops, and the clip arrives later through recorderListener;
     * otherwise any recorded clip is removed and the fragment is closed.
     */
    public void finishRecording() {
        if (recorderTask == null) {
            return;
        }
        if (isRecordingActive()) {
            stopRecording();
        } else {
            CopiedClip clip = findRecordClip();
            if (clip != null) {
                removeRecordClip(clip);
            }
            view.dismissFragment(AudioRecordFragment.class);
            view.setControlsEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(StringDecoder.decode("", ""), startPosition);
        outState.putLong(StringDecoder.decode("", ""), endPosition);
        outState.putInt(StringDecoder.decode("", ""), trackIndex);
        outState.putString(StringDecoder.decode("", ""), recordName);
    }

    /**
     * Seeking is allowed only when the view is not loading, a recording path exists and the
     * recorder is stopped.
     */
    @Override
    public boolean supportsSeek() {
        if (isNotRecordable()) {
            return false;
        }
        return isRecordReady();
    }

    public void cancelRecord() {
        CopiedClip clip = findRecordClip();
        if (clip != null) {
            removeRecordClip(clip);
        } else {
            Throwable t = new CancelRecordExecption(StringDecoder.decode("", "") +
                    recordName + StringDecoder.decode("", "") + clipManager.getTrackCount());
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);
        }

        view.dismissFragment(AudioRecordFragment.class);
        view.setControlsEnabled(false);
    }

    /**
     * Also true between rerecord and the posting of its refresh.
     */
    public boolean isRecordingOrPending() {
        return isRecordingActive() || pendingRunnable != null;
    }

    public boolean isRecordReady() {
        return recorderTask != null && recorderTask.getState() == AudioRecord.STATE_INITIALIZED
                && recorderTask.getMode() == AudioRecord.RECORDSTATE_STOPPED;
    }

    /**
     * Drops the previous take and clears recordName, then schedules the refresh and replays from
     * startPosition.
     */
    public void rerecord() {
        CopiedClip clip = findRecordClip();
        if (clip != null) {
            removeRecordClip(clip);
        } else {
            Throwable t = new RerecordExecption(StringDecoder.decode("", "") +
                    recordName + StringDecoder.decode("", "") + clipManager.getTrackCount());
            AppLog.error(logTag, t.getMessage());
            CrashReporter.report(t);
        }
        recordName = null;
        scheduleDelayedRefresh();
        animateToRecordPosition();
    }

    /**
     * The player is muted and started before the recorder is prepared; if preparing fails, the
     * volume is restored and the error handled.
     */
    public void startRecording() {
        resetPlayer();
        player.start();
        String path = recordName = buildRecordPath();
        if (recorderTask != null && recorderTask.prepare(path)) {
            view.setCurrentPosition(startPosition);
        } else {
            restorePlayback();
            handleRecorderError();
        }
    }

    /**
     * The order matters: the end position is read after pausing, and the file is loaded
     * asynchronously, with its result going to recorderListener.
     */
    public void stopRecording() {
        if (isRecordingActive()) {
            recorderTask.stop();
            player.pause();
            endPosition = getCurrentClipPosition();
            view.setPlaybackPosition(endPosition);
            restorePlayback();
            audioRecorder.load(context, recordName, recorderListener);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState, int timestamp, int updateType) {
        // Leaving state 4 or 2 stops any active recording before the base class handles the
        // change.
        if (oldState == 4 || oldState == 2) {
            stopRecording();
        }
        super.onStateChanged(oldState, newState, timestamp, updateType);
        // Leaving state 1 marks the animation as done; in any other case, once it is done, the
        // pending refresh is posted.
        if (oldState == 1) {
            animationEnded = true;
        } else if (animationEnded) {
            postPendingRunnable();
        }
    }
}
