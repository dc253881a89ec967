/*
 * Renders a project's mixed audio to a file on a background thread. start launches runExport,
 * which calls exportAudio to build an EditablePlayer, register every audio source and then wait on
 * this object's monitor until a final state arrives or progress stalls. onClipEvent, called by the
 * player, writes mState and wakes that wait, while cancel forces state 8 and joins the thread. A
 * stalled run is retried once, and failures are sent through mHandler, so setHandler must come
 * before start.
 */
package app.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.report.CrashReporter;
import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.player.AudioSaveParam;
import com.jalralin.instashot.player.CurvePoint;
import com.jalralin.instashot.player.EditablePlayer;
import com.jalralin.instashot.player.LogUtil;
import com.jalralin.instashot.player.VideoPlayer;
import com.jalralin.instashot.videoengine.MediaInfo;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;
import app.export.EditorPrefs;
import app.export.PlaybackPrefs;
import app.util2.ErrorReporter;
import strings.StringDecoder;
import app.util.Logger;
import app.util.FileUtils2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioExporter implements VideoPlayer.ClipListener {
    private static final String TAG = StringDecoder.decode("", "");
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully initialised
     * instance.
     */
    private static volatile AudioExporter sInstance;
    private Context mContext;
    private Handler mHandler;
    /**
     * Written by onClipEvent, cancel and exportAudio: 0 is idle, states 5, 7 and 8 end the wait, 7
     * is success and 8 comes from cancel.
     */
    private int mState = 0;
    private Thread mThread;
    private VideoPlayer mPlayer;
    private VideoProject mProject;
    private long mCurrentPosition;
    /**
     * A percentage already reached before this export; getProgress scales upward from it to 95.
     */
    private int mFixedProgress;

    /**
     * Only the first call's context is kept; contexts passed in later calls are ignored.
     */
    public static AudioExporter getInstance(Context context) {
        if (sInstance == null) {
            synchronized(AudioExporter.class) {
                if (sInstance == null) {
                    AudioExporter sAudioExporter = new AudioExporter(context);
                    sAudioExporter.init();
                    sInstance = sAudioExporter;
                }
            }
        }
        return sInstance;
    }

    private AudioExporter(Context context) {
        mContext = context;
    }

    private void init() {
    }

    /**
     * Rejects near-silent clips (volume under 0.01), clips without audio and muted clips, then
     * applies two timing checks in microseconds.
     */
    private boolean isClipValid(VideoClip2 clip) {
        if (clip.getVolume() < 0.01F) {
            return false;
        } else if (!clip.getMediaInfo().hasAudio()) {
            return false;
        } else if (clip.isMuted()) {
            return false;
        } else if (TimeUnit.SECONDS.toMicros(1L) * (clip.getMediaInfo().getStartTime() + clip.getMediaInfo().getFrameRate()) < (double)clip.getStartTime()) {
            return false;
        } else {
            // A clip is also rejected when media info's start, scaled by 1,000,000, reaches the
            // clip's end time.
            return !(clip.getMediaInfo().getStartTime() * (double)TimeUnit.SECONDS.toMicros(1L) >= clip.getEndTime());
        }
    }

    private void addAudioSources() {
        // The track toggles only after a valid clip is added, so skipped clips do not break the
        // alternation between tracks 5 and 6.
        int trackIndex = 5;

        // 视频
        for(int i = 0; i < mProject.clips.size(); ++i) {
            VideoClip2 clip = mProject.clips.get(i);
            if (isClipValid(clip)) {
                // Only the immediately preceding clip is considered, and only if it is valid or
                // its overlap reaches the minimum duration; it supplies the fade-in.
                int prevIndex = i - 1;
                VideoClip2 prevClip = null;
                if (prevIndex >= 0) {
                    VideoClip2 clip2 = mProject.clips.get(prevIndex);
                    if (isClipValid(clip2) || clip2.getOverlapInfo().reachesMinDuration()) {
                        prevClip = clip2;
                    }
                }

                AudioClipProperty property = new AudioClipProperty();
                long start = clip.getMediaTimeOffset();
                long f = clip.getStartTime();
                // With hasWatermark, the source start and the track offset are recomputed from
                // media info, and the clip plays reversed without curve speed.
                if (mProject.hasWatermark) {
                    MediaInfo info = clip.getMediaInfo();
                    f = Math.max((long)(Math.max(info.getStartTime(), info.getEndOffset()) * 1000.0 * 1000.0), clip.getStartTime());
                    // The value is clamped into [0, timeline duration]: a computed 7,000,000 with
                    // a 5,000,000 timeline becomes 5,000,000, and a negative value becomes 0.
                    start = Math.max(0L, Math.min((long)(1E06 * (info.getStartOffset() + info.getDuration() - (info.getStartTime() + info.getFrameRate()))), clip.getTimelineDuration()));
                }

                property.startTime = f;
                property.endTime = clip.getEndTime();
                property.startTimeInTrack = start;
                property.fadeInDuration = 0L;
                property.fadeInStartOffsetUs = 0L;
                property.fadeOutDuration = 0L;
                property.fadeOutEndOffsetUs = 0L;
                property.volume = clip.getVolume();
                property.speed = clip.getSpeed();
                property.reverse = mProject.hasWatermark;
                property.voiceChangeInfo = clip.getVoiceChangeInfo();
                property.noiseReduceInfo = clip.getNoiseReduceInfo();
                if (!mProject.hasWatermark) {
                    property.curveSpeed = CurvePoint.toDoubleArray(clip.getCurveSpeedPoints());
                }

                if (prevClip != null && prevClip.getOverlapInfo() != null && prevClip.getOverlapInfo().getEffectiveTimeUs() > 0L) {
                    // A reversed overlap of E µs splits into a fade-in that starts E/2 in and
                    // lasts E/2, so 1,000,000 gives 500,000 for each; otherwise the fade-in spans
                    // all of E.
                    if (prevClip.getOverlapInfo().isReversed()) {
                        property.fadeInStartOffsetUs = prevClip.getOverlapInfo().getEffectiveTimeUs() / 2L;
                        property.fadeInDuration = prevClip.getOverlapInfo().getEffectiveTimeUs() / 2L;
                    } else {
                        property.fadeInDuration = prevClip.getOverlapInfo().getEffectiveTimeUs();
                    }
                }

                // The clip's own overlap sets its fade-out in the same way, halved when reversed.
                if (clip.getOverlapInfo() != null && clip.getOverlapInfo().getEffectiveTimeUs() > 0L) {
                    if (clip.getOverlapInfo().isReversed()) {
                        property.fadeOutDuration = clip.getOverlapInfo().getEffectiveTimeUs() / 2L;
                        property.fadeOutEndOffsetUs = clip.getOverlapInfo().getEffectiveTimeUs() / 2L;
                    } else {
                        property.fadeOutDuration = clip.getOverlapInfo().getEffectiveTimeUs();
                    }
                }

                Logger.debug(TAG, StringDecoder.decode("", "") + trackIndex + StringDecoder.decode("", "") + property.startTimeInTrack + StringDecoder.decode("", "") + (property.startTimeInTrack + property.endTime) + StringDecoder.decode("", "") + clip.getMediaInfo().getPath());
                mPlayer.setAudioSource(trackIndex, clip.getMediaInfo().getPath(), property);
                // 相邻视频交替使用两条音轨
                trackIndex = trackIndex == 5 ? 6 : 5;
            }
        }

        // Items in filters get no fades and no reversal and go on track row + 7, so row 0 uses
        // track 7.
        List<PipItem> audioClips = mProject.filters;
        if (audioClips != null) {
            for (PipItem filter : audioClips) {
                VideoClip2 clip = filter.getBaseClip();
                if (isClipValid(clip)) {
                    AudioClipProperty property = new AudioClipProperty();
                    property.startTime = clip.getStartTime();
                    property.endTime = clip.getEndTime();
                    property.startTimeInTrack = filter.getSourceStart();
                    property.fadeInDuration = 0L;
                    property.fadeInStartOffsetUs = 0L;
                    property.fadeOutDuration = 0L;
                    property.fadeOutEndOffsetUs = 0L;
                    property.volume = clip.getVolume();
                    property.speed = clip.getSpeed();
                    property.reverse = false;
                    property.voiceChangeInfo = clip.getVoiceChangeInfo();
                    property.noiseReduceInfo = clip.getNoiseReduceInfo();
                    if (!mProject.hasWatermark) {
                        property.curveSpeed = CurvePoint.toDoubleArray(clip.getCurveSpeedPoints());
                    }
                    int trackIndex2 =(filter.getRow() + 7);
                    mPlayer.setAudioSource(trackIndex2, clip.getMediaInfo().getPath(), property);
                    Logger.debug(TAG, StringDecoder.decode("", "") + trackIndex2 + StringDecoder.decode("", "") + property.startTimeInTrack + StringDecoder.decode("", "") + (property.startTimeInTrack + property.endTime) + StringDecoder.decode("", "") + clip.getMediaInfo().getPath());
                }
            }

        }
    }

    /**
     * Places a clip on track getRow() with the property stored on the clip; a null clip or a null
     * path is skipped.
     */
    private void addAudioSource(VideoClip clip) {
        if (clip != null) {
            if (clip.getPath() != null) {
                int trackOffset = clip.getRow();
                AudioClipProperty property = clip.getAudioProperty();
                Logger.debug(TAG, StringDecoder.decode("", "") + trackOffset + StringDecoder.decode("", "") + property.startTimeInTrack + StringDecoder.decode("", "") + (property.startTimeInTrack + property.endTime) + StringDecoder.decode("", "") + clip.getPath());
                mPlayer.setAudioSource(trackOffset, clip.getPath(), property);
            }
        }
    }

    /**
     * Runs on the export thread; whatever the outcome, the finally block releases the player.
     */
    private void runExport() {
        try {
            CrashReporter.logEvent(mContext, StringDecoder.decode("", ""), "");
            int defaultResult = this.exportAudio();
            // -2 is exportAudio's stall timeout; the retry's result is final and is not retried
            // again.
            if (defaultResult == -2) {
                // 超时后删除输出文件并重试一次
                Logger.debug(TAG, StringDecoder.decode("", ""));
                CrashReporter.logEvent(this.mContext, StringDecoder.decode("", ""), "");
                releasePlayer();
                FileUtils2.deleteFilePath(this.mProject.backgroundImagePath);
                defaultResult = this.exportAudio();
                CrashReporter.logEvent(this.mContext, defaultResult > 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), "");
            }

            // State 8 means cancel ran, so only the reached percentage is logged, and no message
            // or visibility change follows.
            if (this.mState == 8) {
                Logger.debug(TAG, StringDecoder.decode("", ""));
                CrashReporter.logEvent(this.mContext, StringDecoder.decode("", ""), "" + (int)(this.mCurrentPosition * 100L / this.mProject.totalDuration));
            } else {
                // A positive result whose output file cannot be read is downgraded to -6146 and
                // then handled as a failure.
                if (defaultResult > 0 && VideoEditor.getFileInfo(this.mContext, this.mProject.backgroundImagePath) == null) {
                    Logger.debug(TAG, StringDecoder.decode("", "") + FileUtils2.getFileLength(this.mProject.backgroundImagePath) + StringDecoder.decode("", "") + this.mState);
                    defaultResult = -6146;
                } else {
                    Logger.debug(TAG, StringDecoder.decode("", "") + FileUtils2.getFileLength(this.mProject.backgroundImagePath) + StringDecoder.decode("", "") + this.mState);
                }

                // 通知页面
                if (defaultResult > 0) {
                    // Marks the output as ready: getProgress then reports 95, and start skips
                    // re-exporting while the file exists.
                    PlaybackPrefs.setVisible(this.mContext, true);
                }
                CrashReporter.logEvent(this.mContext, defaultResult > 0 ? StringDecoder.decode("", "") : StringDecoder.decode("", ""), "");
                // Failures store the code in PlaybackPrefs and send what 20482 to mHandler, with
                // arg1 -6145 and arg2 the code.
                if (defaultResult <= 0) {
                    PlaybackPrefs.setMode(this.mContext, defaultResult);
                    Message message = Message.obtain(this.mHandler, 20482);
                    message.arg1 = -6145;
                    message.arg2 = defaultResult;
                    this.mHandler.sendMessage(message);
                    ErrorReporter.reportWarning();
                }
            }
        } catch (Exception ex) {
            // Any exception is reported as code -1 through the same message.
            ex.printStackTrace();
            PlaybackPrefs.setMode(this.mContext, -1);
            Message message = Message.obtain(this.mHandler, 20482);
            message.arg1 = -6145;
            message.arg2 = -1;
            this.mHandler.sendMessage(message);
        } finally {
            releasePlayer();
        }
    }

    /**
     * These states end exportAudio's wait, but only 7 counts as success there.
     */
    private boolean isFinalState(int state) {
        return state == 5 || state == 7 || state == 8;
    }

    /**
     * mThread is cleared only by cancel, so once an export ends, start refuses new runs until
     * cancel is called.
     */
    private void startExportThread() {
        mThread = new Thread(() -> {
            runExport();
        });
        mThread.start();
    }

    /**
     * Visible output pins the value at 95; otherwise it runs linearly from mFixedProgress to 95,
     * so fixed 20 at half the duration gives 20 + 37 = 57 with integer division.
     */
    public int getProgress() {
        if (PlaybackPrefs.isVisible(this.mContext)) {
            return 95;
        } else if (this.mProject == null) {
            return mFixedProgress;
        } else {
            return (int)((long)mFixedProgress + ((long)(95 - mFixedProgress)) * mCurrentPosition / this.mProject.totalDuration);
        }
    }

    /**
     * Player callback: mState follows each event unless it is already 7, which stays fixed; final
     * events wake the waiting exportAudio.
     */
    @Override
    public void onClipEvent(int event, int position) {
        Logger.debug(TAG, StringDecoder.decode("", "") + event + StringDecoder.decode("", "") + position);
        if (event == 5) {
            CrashReporter.logEvent(this.mContext, StringDecoder.decode("", ""), "" + position);
        }

        synchronized(this) {
            if (mState != 7) {
                Logger.debug(TAG, StringDecoder.decode("", "") + mState + StringDecoder.decode("", "") + event);
                mState = event;
                if (isFinalState(event)) {
                    notifyAll();
                }
            }

        }
    }

    public Thread getThread() {
        return mThread;
    }

    /**
     * Sets state 8 and wakes exportAudio so its loop exits, then joins the thread. The join holds
     * the class lock, so start and getInstance block until it finishes.
     */
    public void cancel() {
        synchronized(this) {
            mState = 8;
            notifyAll();
        }

        synchronized(AudioExporter.class) {
            if (mThread != null && mThread.isAlive()) {
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        mThread = null;
        synchronized(this) {
            mState = 0;
        }

        releasePlayer();
        Logger.debug(TAG, StringDecoder.decode("", ""));
    }

    public void releasePlayer() {
        synchronized(this) {
            // The null check makes repeated releases, as from runExport's finally block and from
            // cancel, do nothing.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer.setClipListener(null);
                mPlayer = null;
            }
        }
    }

    /**
     * Returns 1 on success, -2 when progress stalled short of the end, and -1 otherwise, including
     * states 5 and 8.
     */
    public int exportAudio() throws InterruptedException {
        AudioSaveParam saveParam = new AudioSaveParam();
        saveParam.outputPath = mProject.backgroundImagePath;
        // bitRate is taken from the project's outputHeight.
        saveParam.bitRate = mProject.outputHeight;
        saveParam.channelLayout = 3L;
        saveParam.channels = 2;
        saveParam.format = 1;
        saveParam.freq = 44100;
        LogUtil.setCallback(Logger::debug);
        Logger.debug(TAG, StringDecoder.decode("", "") + mProject.outputHeight);
        boolean timedOut = false;
        mState = 0;
        // Builds a new player on each call; runExport releases the previous one before it retries.
        mPlayer = new EditablePlayer(3, saveParam, EditorPrefs.isEnabled(this.mContext));
        mPlayer.setClipListener(this);

        // Sources are added in this order: standalone clips, the clips held in each main clip's
        // overlap info, then main clips and filter items.
        for(VideoClip clip : mProject.audioClips) {
            addAudioSource(clip);
        }

        for(VideoClip2 clip2 : mProject.clips) {
            addAudioSource(clip2.getOverlapInfo().getClip());
        }

        addAudioSources();
        // Trims track 5 to the project's total duration before seeking and starting playback.
        mPlayer.trimVideoClip(5, mProject.totalDuration, 0L);
        mPlayer.seekClip(-1, 0L, true);
        mPlayer.start();
        long t = System.currentTimeMillis();
        boolean error = false;
        long maxCurrentPosition = 0L;
        synchronized(this) {
            // Polls every 500 ms; notifyAll from onClipEvent or from cancel wakes it early.
            while(true) {
                if (isFinalState(mState)) {
                    break;
                }

                wait(500L);
                mCurrentPosition = mPlayer.getCurrentPosition();
                Logger.debug(TAG, StringDecoder.decode("", "") + mCurrentPosition + StringDecoder.decode("", "") + mProject.totalDuration);
                // t marks when the position last reached a new maximum. Both stall checks below
                // need a position above zero, so until playback first advances, only a final event
                // ends the loop.
                if (maxCurrentPosition < mCurrentPosition) {
                    t = System.currentTimeMillis();
                    maxCurrentPosition = mCurrentPosition;
                }

                // 进度 5 秒未前进时上报一次
                if (!error && mCurrentPosition > 0L && System.currentTimeMillis() - t > 5000L) {
                    ErrorReporter.reportDecodeError();
                    error = true;
                }

                // 进度 30 秒未前进时结束等待
                if (mCurrentPosition > 0L && System.currentTimeMillis() - t > 30000L) {
                    ErrorReporter.reportNetworkError();
                    // A stall at or past the total duration counts as success by setting state 7.
                    if (mCurrentPosition >= mProject.totalDuration) {
                        mState = 7;
                    } else {
                        Logger.debug(TAG, StringDecoder.decode("", ""));
                        timedOut = true;
                    }
                    break;
                }
            }
        }

        Logger.debug(TAG, StringDecoder.decode("", "") + mState);
        if (mState == 7) {
            // Pinned to the total so that getProgress reaches 95.
            mCurrentPosition = mProject.totalDuration;
            return 1;
        }
        return timedOut ? -2 : -1;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setProject(VideoProject project) {
        mProject = project;
    }

    public void setFixedProgress(int progress) {
        // Negative values become 0; there is no upper bound.
        mFixedProgress = Math.max(0, progress);
    }

    public void start(VideoProject project) {
        synchronized(AudioExporter.class) {
            // Skips when a thread is already recorded, or when a previous output is marked visible
            // and its file still exists; the project is set only when a run starts.
            if (mThread != null || PlaybackPrefs.isVisible(mContext) && FileUtils2.fileExists(project.backgroundImagePath)) {
                Logger.debug(TAG, StringDecoder.decode("", "") + (mThread != null) + StringDecoder.decode("", "") + PlaybackPrefs.isVisible(mContext));
            } else {
                if (mThread == null) {
                    setProject(project);
                    startExportThread();
                }

            }
        }
    }
}
