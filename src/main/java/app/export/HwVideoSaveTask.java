/*
 * Exports a video project on a background thread. It checks the input files, starts the audio
 * saver, and builds a video engine, using the hardware encoder when preferences allow. It then
 * renders each frame through a player into the engine, and finally muxes the encoded stream into
 * the output file. Progress, the encoder choice and the finished state are stored in preferences,
 * so a restarted save resumes from the last timestamp in the encoded frame file, or goes straight
 * to muxing. doInBackground drives saveVideo, which calls encodeAndFinish (configureEncoder, then
 * runEncodeLoop) and then muxMediaFile. Each step returns an int code, and onPostExecute hands it
 * to the callback.
 */
package app.export;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.analytics2.ToastUtils2;
import app.codec.CodecProbe;
import app.codec.HwCodecSupport;
import app.gl.FrameBufferCache;
import app.media2.EncodedFrameFile;
import app.render.ItemLayerRenderer;
import app.settings.ErrorCodes;
import app.settings.ServicePreferences;
import app.settings.VideoServicePreferences;
import app.util.CrashReporter;
import app.util.ExceptionUtils;
import app.util.FileUtils;
import app.util.FileUtils2;
import app.util.Logger;
import app.util.PathUtils;
import app.util3.ErrorReporter;

import com.jalralin.instashot.ErrorCodeException;
import com.jalralin.instashot.player.LogUtil;
import com.jalralin.instashot.videoengine.VideoClip;
import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.LogDelegate;
import com.jalralin.instashot.videoengine.LogHelper;
import com.jalralin.instashot.videoengine.PipItem;
import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoEditorException;
import com.jalralin.instashot.videoengine.VideoEngine;
import com.jalralin.instashot.videoengine.ClipState;
import com.jalralin.utils.SaveEncodeException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class HwVideoSaveTask extends AsyncTask<VideoProject, Integer, Integer> {
    private static final String TAG = "EncodeTask";
    /**
     * Frame spacing in microseconds. It is static, so every instance shares it. saveVideo
     * overwrites it from a non-zero frame rate; for example, 30 fps gives 1000000/30 truncated to
     * 33333.
     */
    private static int frameIntervalUs = 33000;
    /**
     * Guards the cancel timer and the player release in cleanupAfterCancel, which runs on its own
     * thread.
     */
    private final Object lock = new Object();
    private VideoEngine engine;
    private VideoPlayer player;
    private Context context;
    private RenderListener callback;
    private Timer cancelTimer = null;
    /**
     * Highest whole percent reported so far. updateProgress forwards only values above it.
     * saveVideo seeds it from the stored percent, so a resumed save never reports a lower figure.
     */
    private int lastProgress = -1;
    private Handler handler;
    /**
     * Set by forceRelease from another thread. The encode and mux loops test it on each pass and
     * stop at the next check.
     */
    private boolean forceCancelled = false;
    /**
     * Wall-clock milliseconds of the last progress increase, used to detect a 20-second stall.
     */
    private long lastProgressTime = -1;
    /**
     * Next target frame time in source time. It is set by runEncodeLoop and only moved forward by
     * encodeFrame and by timeouts in freezed mode.
     */
    private long nextTimestamp;
    /**
     * One-shot 10-second watchdog. runEncodeLoop cancels it after the first rendered frame;
     * otherwise it fires a notification and a failure report.
     */
    private Timer initTimeoutTimer;
    /**
     * Project being saved. saveVideo sets it, and the helpers read it without a null check, except
     * isMuxDirect, shouldRetryDownscale and muxMediaFile.
     */
    private VideoProject projectArg;
    private ItemLayerRenderer renderer;
    /**
     * Routes the engine's log output to Logger; the constructor installs it globally through
     * LogHelper.
     */
    private LogDelegate stringComparator = new LogDelegate() {
        @Override
        public int info(String tag, String msg) {
            return Logger.error(tag, msg);
        }

        @Override
        public int debug(String tag, String msg) {
            return Logger.debug(tag, msg);
        }

        @Override
        public int error(String tag, String msg) {
            return Logger.info(tag, msg);
        }
    };

    /**
     * Installs the log delegate and creates the AudioSaver singleton early, so later getInstance
     * calls in this class reuse it.
     */
    public HwVideoSaveTask(Context context, RenderListener callback) {
        this.context = context;
        this.callback = callback;
        LogHelper.setLogger(stringComparator);
        AudioSaver.getInstance(context);
    }

    /**
     * Does nothing when no player exists. Nulling the field stops releasePlayerSafely from
     * releasing the same player again.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        player.release();
        player = null;
    }

    /**
     * Maps a phase fraction from 0 to 1 onto an overall percent. Video conversion scales to 0..95,
     * but is capped by the audio saver's progress so it never runs ahead of audio. Muxing maps to
     * 95..100, and the ffmpeg phase maps to 0..100. For example, a video fraction of 0.5 gives
     * 47.5, and a lower audio progress replaces it. SAVE_STATE_CONVERT_AUDIO passes the value
     * through unscaled.
     */
    private void updateProgress(SaveState state, float progress) {
        if (callback == null) {
            return;
        }

        switch (state) {
            case SAVE_STATE_CONVERT_VIDEO:
                progress = Math.min(progress * 95, AudioSaver.getInstance(context).getProgress());
                break;
            case SAVE_STATE_MUX_MEDIA:
                progress = 95 + progress * 5;
                break;
            case SAVE_STATE_FFMPEG:
                progress *= 100;
                break;
        }
        // Truncation means 47.5 reports as 47, so a fraction must cross a whole percent before
        // anything is sent.
        int progressInt = (int) progress;
        // Only a real increase reaches the callback, the stored percent and the retry counter.
        // Equal or lower values are dropped.
        if (progressInt > lastProgress) {
            Logger.error(TAG, "updateProgress:" + progress + "," + lastProgress);
            lastProgress = progressInt;
            callback.onSizeChanged(100, progressInt);
            VideoServicePreferences.setLastProgress(context, progressInt);
            lastProgressTime = System.currentTimeMillis();
            // Real progress clears the stored retry count that saveVideo checks after a 5390
            // result.
            VideoServicePreferences.setSaveRetryTimes(context, 0);
        } else if (System.currentTimeMillis() - lastProgressTime > 20000) {
            VideoServicePreferences.setLastProgress(context, lastProgress);
        }
    }

    /**
     * Logs only frames in the first second (timestamps under 1,000,000 µs), which keeps per-frame
     * logging short.
     */
    private void logEncodeFrame(long timestamp, String msg) {
        if (timestamp < 1000000) {
            Logger.error(TAG, msg);
        }
    }

    private void cancelInitTimer() {
        if (initTimeoutTimer != null) {
            initTimeoutTimer.cancel();
            initTimeoutTimer = null;
        }
    }

    /**
     * Probes hardware encoder support until a stored flag says probing is done. The attempt count
     * is raised and saved before probing, so an attempt counts even if the probe never returns.
     * After three attempts, the fixed value 4096 is used without probing. A success result stores
     * the flag and the alignment. A timeout stores the alignment and marks probing done only from
     * the third attempt. Any other result stores nothing besides the count.
     */
    private void checkHardwareEncode() {
        if (callback == null) {
            return;
        }
        if (!ServicePreferences.isEncode8SuccessFix(context)) {
            System.currentTimeMillis();
            int checkEncode8TimeOutCount = ServicePreferences.getEncode8CheckedTimeOutCount(context);
            checkEncode8TimeOutCount++;
            ServicePreferences.setEncode8CheckedTimeOutCount(context, checkEncode8TimeOutCount);
            int encodeSize = 4096;
            if (checkEncode8TimeOutCount <= 3) {
                CodecProbe codecProbe = new CodecProbe();
                encodeSize = codecProbe.probe();
            }
            if (HwCodecSupport.isSuccess(encodeSize)) {
                ServicePreferences.setEncode8SuccessFix(context, true);
                updateEncoderFlags(encodeSize);

                // The decoded width and height are used only in the log line.
                int[] size = HwCodecSupport.getSize(encodeSize);
                String logInfo = "width:" + size[0] + " height:" + size[1];
                Logger.error(TAG, "checkEncode8: Success " + logInfo);
            } else if (HwCodecSupport.isTimeout(encodeSize)) {
                if (checkEncode8TimeOutCount < 3) {
                    String logInfo = "width:" + 16 + " height:" + 16;
                    Logger.error(TAG, "checkEncode8: Time Out " + logInfo);
                } else {
                    ServicePreferences.setEncode8SuccessFix(context, true);
                }
                updateEncoderFlags(encodeSize);
            }
        }
    }

    /**
     * Trusts the stored finished flag only when a stored progress and a positive last timestamp
     * both exist; otherwise it clears the flag. If the flag is set but the timestamp is more than
     * 1 s short of the total, it throws code 5391, which doInBackground returns. For example, a
     * total of 10,000,000 µs with a last timestamp of 8,500,000 is below 9,000,000, so it throws.
     */
    private boolean isEncodeFinished(long lastTimestamp) {
        boolean encodeFinished = ServicePreferences.isFinishedEncoding(context);
        if (VideoServicePreferences.getLastProgress(context) <= 0 || lastTimestamp <= 0) {
            ServicePreferences.setFinishedEncoding(context, false);
            encodeFinished = false;
            Logger.error(TAG, "isEncodeFinished wrong");
        }
        Logger.error(TAG, "isEncodeFinished=" + encodeFinished + ", LastProgress=" + VideoServicePreferences
                .getLastProgress(context));
        if (encodeFinished && lastTimestamp < projectArg.totalDuration - 1000000) {
            throw new ErrorCodeException(5391);
        }

        return encodeFinished;
    }

    /**
     * Returns the first missing-file code: 6403 for a clip's media file, 6406 for a layer clip's
     * extra path, or 6404 for an audio clip. It returns 0 when everything exists. Video clips are
     * checked before audio clips, and empty layer or audio paths are skipped.
     */
    private int checkInputFiles() {
        for (VideoClip videoClip : projectArg.videoClips) {
            if (!FileUtils2.fileExists(videoClip.getMediaInfo().getFilePath())) {
                Logger.error(TAG, "InputVideoFile " + videoClip.getMediaInfo().getFilePath() + " does not exist!");
                return 6403;
            }

            if (videoClip.isLayerFile() && !TextUtils.isEmpty(videoClip.getPath())
                    && !FileUtils2.fileExists(videoClip.getPath())) {
                Logger.error(TAG, "InputBackgroundFile " + videoClip.getPath() + " does not exist!");
                return 6406;
            }
        }
        for (VideoClip audioClip : projectArg.audioClips) {
            if (!TextUtils.isEmpty(audioClip.getPath()) && !FileUtils2.fileExists(audioClip.getPath())) {
                Logger.error(TAG, "InputAudioFile " + audioClip.getPath() + " does not exist!");
                return 6404;
            }
        }
        return 0;
    }

    private Integer saveVideo(VideoProject projectArg) {
        this.projectArg = projectArg;
        checkHardwareEncode();
        Logger.error(TAG, "Save video to path " + projectArg.outputPath);
        // Sends player-side log output to Logger for the rest of the save.
        LogUtil.setCallback(Logger::error);
        // Restores each clip's saved state before encoding, so rendering uses it.
        for (int i = 0; i < projectArg.videoClips.size(); i++) {
            if (projectArg.videoClips.get(i).needsStateRestore())
                projectArg.videoClips.get(i).restoreState(projectArg.videoClips.get(i).getSavedState());
        }

        // A frame rate of 0 keeps the interval left by any earlier save, because the field is
        // static.
        if (this.projectArg.frameRate != 0) {
            frameIntervalUs = (int) (1000000f / this.projectArg.frameRate);
        }

        int err = checkInputFiles();
        if (err != 0)
            return err;

        // Starting from the stored percent lets a resumed save continue its progress bar instead
        // of restarting at 0.
        lastProgress = VideoServicePreferences.getLastProgress(context);
        ThumbnailCache.getInstance().configure(projectArg.videoClips, context, projectArg.outputWidth,
                projectArg.outputHeight, projectArg.renderRatio);

        // A cancel that arrives before the engine exists returns 0 without starting audio or the
        // engine.
        if (forceCancelled) {
            return 0;
        }

        // Audio is saved on the saver's own thread alongside video encoding; muxMediaFile waits
        // for it later.
        AudioSaver.getInstance(context).startSavingIfNeeded(projectArg);
        AudioSaver.getInstance(context).setBaseProgress(lastProgress);

        startInitTimer();

        // Hardware encoding is tried only if enabled and no earlier save fell back to software.
        // The fallback is stored further below, so it sticks for later saves.
        boolean encoderHW = ServicePreferences.isHwEncoderEnabled(context) && !VideoServicePreferences
                .isSoftwareEncoderUsed(context);

        Logger.error(TAG, "before new VideoEngine " + forceCancelled);
        boolean isHw = false;
        // Any failure to create or initialise the engine returns 5385.
        try {
            isHw = encoderHW;
            engine = new VideoEngine();
            engine.init(encoderHW);
        } catch (Throwable e) {
            e.printStackTrace();
            return 5385;
        }

        Logger.error(TAG, "before startEncodeWithAudio");
        int r = engine.startEncodeWithAudio(projectArg);
        // Hardware encoder was requested but not created: retry with a smaller reverse output size
        if (isHw && !engine.isHardwareEncoder()) {
            // Each pass lets shouldRetryDownscale shrink a reverse project by 0.75 per side. The
            // loop ends once a hardware encoder exists or the short side would drop below 720. The
            // engine is rebuilt only after a start that returned 0; otherwise the start is retried
            // on the same engine.
            while (!engine.isHardwareEncoder() && shouldRetryDownscale()) {
                if (r == 0 && engine != null) {
                    try {
                        engine.release();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    engine = new VideoEngine();
                    engine.init(encoderHW);
                }
                r = engine.startEncodeWithAudio(projectArg);
            }
        }

        // A non-zero start result, including after retries, is returned as the save result.
        if (r != 0) {
            Logger.error(TAG, "mVideoEngine startEncodeWithAudio returns " + r + " desc=" + ErrorCodes.toErrorString(r));
            return r;
        }
        String hwSwMsg;
        if (!engine.isHardwareEncoder()) {
            hwSwMsg = "Create ffmpeg encoder";
            // Stored so the next save skips the hardware attempt.
            VideoServicePreferences.setSoftwareEncoderUsed(context, true);
        } else {
            hwSwMsg = "Create HW encoder";
        }
        Logger.error(TAG, hwSwMsg);

        // Resume point from the encoded frame file, or 0 when there is none or it cannot be read.
        long lastTimestamp = getLastTimestamp();
        if (lastTimestamp < 0) {
            engine.isHardwareEncoder();
        }

        // Encoding already completed earlier: this posts message 1 to the handler and only muxes.
        // The handler must have been set through setHandler.
        if (isEncodeFinished(lastTimestamp)) {
            Message message = Message.obtain(handler, 1);
            handler.sendMessage(message);
            if (!VideoServicePreferences.isMuxFailedSent(context)) {
                VideoServicePreferences.setMuxFailedSent(context, true);
            }
            return muxMediaFile();
        }

        // Encodes from the resume point. 5390 means runEncodeLoop stopped more than 0.2 s short of
        // the end.
        r = encodeAndFinish(projectArg, lastTimestamp);
        // With a stored retry count of 2, the freezed mode is switched on. In that mode, the next
        // runEncodeLoop skips ahead one frame on each timeout.
        if (r == 5390 && VideoServicePreferences.getSaveRetryTimes(context) == 2) {
            VideoServicePreferences.setSaveFreezed(context, true);
            ToastUtils2.showNotification(context, "SaveVideoFailed", "SaveFreezed");
        }
        if (r != 0) {
            return r;
        } else if (projectArg.totalDuration > engine.getEncodedTime() + 200000) {
            ToastUtils2.showNotification(context, "SaveVideoFailed", "ClipNotFinished");
        }
        return muxMediaFile();
    }

    /**
     * Applies only to reverse projects, which are reset for a retry whether or not they shrink.
     * Each side is scaled by 0.75 and rounded up to even, and bitrate by 0.5625 to follow the
     * area. The new parameters are stored. For example, 1920x1080 gives 810 ≥ 720, so it becomes
     * 1440x810. Next time, 810 × 0.75 = 607.5 is below 720, so it returns false.
     */
    private boolean shouldRetryDownscale() {
        if (projectArg == null) {
            return false;
        }
        if (projectArg.isReverse) {
            VideoProject.resetForRetry(projectArg);
            if (Math.min(projectArg.outputWidth, projectArg.outputHeight) * 0.75f >= 720f) {
                projectArg.outputWidth = makeEven((int) (projectArg.outputWidth * 0.75f));
                projectArg.outputHeight = makeEven((int) (projectArg.outputHeight * 0.75f));
                projectArg.bitRate = (int) (projectArg.bitRate * 0.75f * 0.75f);
                ServicePreferences.setSaveParamInfo(context, projectArg);
                Logger.info(TAG, "downReverseOutputSize , videoWidth = " + projectArg.outputWidth + ", videoHeight = " + projectArg
                        .outputHeight);
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a probe result into stored width and height multiples. Any result that is not a
     * success, such as a timeout, stores a width of 512 and a height of 16.
     */
    private void updateEncoderFlags(int encodeSize) {
        if (HwCodecSupport.isSuccess(encodeSize)) {
            if (HwCodecSupport.isWidthAligned256(encodeSize)) {
                ServicePreferences.setEncodeWidthMultiple(context, 256);
            } else {
                ServicePreferences.setEncodeWidthMultiple(context, 512);
            }

            if (HwCodecSupport.isHeightAligned2(encodeSize)) {
                ServicePreferences.setEncodeHeightMultiple(context, 2);
            } else if (HwCodecSupport.isHeightAligned8(encodeSize)) {
                ServicePreferences.setEncodeHeightMultiple(context, 8);
            } else {
                ServicePreferences.setEncodeHeightMultiple(context, 512);
            }
        } else {
            ServicePreferences.setEncodeWidthMultiple(context, 512);
            ServicePreferences.setEncodeHeightMultiple(context, 16);
        }
    }

    /**
     * The GL order depends on the project. One order binds the encoder context, then renders. The
     * other waits for a decoded frame, renders, then binds the encoder for encodeFrame. The target
     * is then pushed to at least one interval past this frame, mapped to source time. For example,
     * 1,000,000 plus 33,333 gives 1,033,333 before mapping. An engine error becomes an
     * ErrorCodeException, which doInBackground turns into its result code.
     */
    private void encodeFrame(long timestamp) throws InterruptedException, TimeoutException {
        if (projectArg.bindEncoderFirst) {
            engine.makeCurrent();
            player.renderAt(timestamp);
        } else {
            player.waitForFrame();
            player.renderAt(timestamp);
            engine.makeCurrent();
        }
        player.playAt(timestamp);
        long nextFrameTimestamp = timestamp + frameIntervalUs;
        if (nextTimestamp < nextFrameTimestamp) {
            nextTimestamp = nextFrameTimestamp;
            nextTimestamp = player.toSourceTime(nextFrameTimestamp);
        }
        int err = engine.encodeFrame(timestamp);
        if (err != 0) {
            throw new ErrorCodeException(err);
        } else {
            logEncodeFrame(timestamp, "Encode Frames " + timestamp);
        }
        updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, (float) engine.getEncodedTime() / (float) projectArg.totalDuration);
    }

    /**
     * Rounds odd values up, for example 1439 to 1440.
     */
    public static int makeEven(int x) {
        if (x % 2 != 0) {
            x += 1;
        }
        return x;
    }

    /**
     * Trims partial trailing frames from the encoded file before reading its last timestamp, so a
     * resume starts after a complete frame. Any exception yields 0, which means encoding starts
     * from the beginning. A positive value is also pushed to progress. The file is closed in every
     * case.
     */
    private long getLastTimestamp() {
        EncodedFrameFile frameFile = null;
        long lastTimestamp = 0;
        try {
            frameFile = new EncodedFrameFile(projectArg.encodedFilePath);
            frameFile.trimIncompleteFrames();
            lastTimestamp = frameFile.readLastTimestamp();
            if (lastTimestamp > 0) {
                updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, lastTimestamp / (float) projectArg.totalDuration);
            }
            Logger.error(TAG, "lastTimestamp =" + lastTimestamp);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            lastTimestamp = 0;
        } catch (IOException e) {
            e.printStackTrace();
            lastTimestamp = 0;
        } catch (Exception e) {
            lastTimestamp = 0;
        } finally {
            if (frameFile != null) {
                frameFile.close();
            }
        }
        return lastTimestamp;
    }

    /**
     * Returns false at the first permission not granted, and true for an empty list.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            boolean hasPermission = (ContextCompat.checkSelfPermission(context, permission) == PackageManager
                    .PERMISSION_GRANTED);
            if (!hasPermission) {
                return false;
            }
        }
        return true;
    }

    /**
     * Binds the encoder context first so the renderer's GL objects are created in it. Alpha is
     * enabled only when the engine is not a hardware encoder. The method always returns 0.
     */
    private int configureEncoder(VideoProject config, long startTimeToEncode) {
        engine.makeCurrent();

        PlaybackConfig playbackConfig = new PlaybackConfig();

        // This copy of the first clip is used only by the reverse and rotation branches, so edits
        // to it leave the project's clips untouched.
        final VideoClip videoClip = new VideoClip(config.videoClips.get(0));
        playbackConfig.setSupportAlpha(!engine.isHardwareEncoder())
                .setAudioClips(config.pipItems)
                .setOverlayItems(config.mosaicItems)
                .buildTimeline(config.effectItems)
                .setFrameRate(config.frameRate)
                .setSize(config.outputWidth, config.outputHeight);

        List<VideoClip> videoClips = null;
        // For example, a reverse clip from 0 to 10,000,000 µs, resumed with 4,000,000 µs encoded,
        // ends at 6,000,000 with a duration of 6,000,000.
        if (config.isReverse && startTimeToEncode > 0) {
            // Reverse saving resumes by trimming the part that is already encoded
            videoClip.setEndTime(videoClip.getEndTime() - startTimeToEncode);
            videoClip.setDuration(videoClip.getEndTime() - videoClip.getStartTime());
            videoClips = Collections.singletonList(videoClip);
        } else if (config.normalizeRotation) {
            ClipState clone = videoClip.getMediaInfo().clone();
            clone.setRotation(0);
            // Rotations of 90 or 270 swap the clip dimensions and the playback size, so the frame
            // is laid out upright.
            if ((videoClip.getMediaInfo().getRotation() % 180) != 0) {
                clone.setWidth(videoClip.getMediaInfo().getHeight());
                clone.setHeight(videoClip.getMediaInfo().getWidth());
                playbackConfig.setSize(config.outputHeight, config.outputWidth);
            }
            videoClip.setMediaInfo(clone);
            videoClips = Collections.singletonList(videoClip);
        } else {
            videoClips = config.videoClips;
        }
        playbackConfig.setClips(videoClips);

        // The renderer is built once and reused until runEncodeLoop or cleanup destroys it.
        if (renderer == null) {
            renderer = new ItemLayerRenderer(context, config);

            renderer.setSupportAlpha(!engine.isHardwareEncoder());
            renderer.onInit();
            renderer.onOutputSizeChanged(config.outputWidth, config.outputHeight);
        }
        // The player type follows the clip mode chosen above: reverse, rotation-normalised or
        // plain.
        player = config.isReverse ? new SurfaceVideoPlayer() : (config.normalizeRotation ? new SmoothVideoUpdater() : new VideoUpdater());

        if (config.pipItems != null) {
            for (PipItem pipItem : config.pipItems) {
                // Resets picture-in-picture playback state so a new player starts each item fresh.
                pipItem.getClip().resetPlaybackState();
            }
        }

        player.initialize(context, playbackConfig, handler);
        player.setCallback(renderer);
        // Negative resume points are clamped to 0.
        player.seekTo(Math.max(0, startTimeToEncode));

        return 0;
    }

    /**
     * True for raw H.264 output. In that mode, runEncodeLoop skips repeated frames and the final
     * frame, and muxMediaFile copies the stream instead of muxing.
     */
    private boolean isMuxDirect() {
        if (projectArg != null) {
            return projectArg.isRawH264Output();
        }
        return false;
    }

    /**
     * The task clears the field before reporting, so cancelInitTimer later does nothing.
     */
    private void startInitTimer() {
        initTimeoutTimer = new Timer();
        initTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancelInitTimer();
                ToastUtils2.showNotification(context, "SaveVideo",
                        "InitializingTakesTooLong");
                CrashReporter.logReportFailure(context, new Exception("InitializingTakesTooLong"), false, null, false);
            }
        }, 10000);
    }

    /**
     * Returns 5120 when cancelled and 6144 without an engine or project. The finished flag is
     * stored before muxing, so a restart goes directly to muxing through isEncodeFinished.
     */
    private int muxMediaFile() {
        if (forceCancelled)
            return 5120;

        if (engine == null || projectArg == null)
            return 6144;

        // Raw H.264 output: the `.h264` stream is copied to the output URI. It returns 5645 when
        // no URI can be built and 5644 when the source file is missing.
        if (projectArg.isRawH264Output()) {
            ServicePreferences.setFinishedEncoding(context, true);
            Uri outputUri = PathUtils.toUri(projectArg.outputPath);
            if (outputUri == null) {
                return 5645;
            }
            try {
                OutputStream os = context.getContentResolver().openOutputStream(outputUri);
                FileUtils2.copyStream(new FileInputStream(projectArg.encodedFilePath + ".h264"), os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 5644;
            }
            return 0;
        }

        long startTime = System.currentTimeMillis();
        int r = 0;
        long ts = 0;
        try {
            if (projectArg != null) {
                ServicePreferences.setFinishedEncoding(context, true);

                boolean isH264FileGenerated = false;
                EncodedFrameFile frameFile = null;
                // Trimming fails when the encoded file cannot be read, and the save then ends with
                // 5644.
                try {
                    frameFile = new EncodedFrameFile(projectArg.encodedFilePath);
                    frameFile.trimIncompleteFrames();
                } catch (IOException e) {
                    isH264FileGenerated = true;
                    e.printStackTrace();

                } catch (Exception e) {
                    isH264FileGenerated = true;
                    Logger.error(TAG, e.getMessage());
                } finally {
                    if (frameFile != null) {
                        frameFile.close();
                    }
                }
                if (isH264FileGenerated) {
                    Logger.error(TAG, "ERROR_VE_FAILED_TO_MUX_MEDIA2");
                    return 5644;
                }
                long s = System.currentTimeMillis();
                Thread thread = AudioSaver.getInstance(context).getThread();

                if (thread != null) {
                    // Wait for the audio saving thread before muxing
                    while (thread.isAlive()) {
                        // Joins in 300 ms slices so progress keeps updating while audio finishes.
                        // A total wait of 1 s or more is reported.
                        thread.join(300);
                        updateProgress(SaveState.SAVE_STATE_CONVERT_VIDEO, AudioSaver.getInstance(context).getProgress());
                    }

                    int wt = (int) ((System.currentTimeMillis() - s) / 1000);
                    Logger.error(TAG, "WaitTime " + wt);
                    if (wt >= 1) {
                        ErrorReporter.reportLogException2();
                    }
                }

                int muxCount = 0;
                // Muxing ends with an EOFException from the engine
                while (!forceCancelled) {
                    try {
                        ts = engine.muxMedia();
                        // Only consecutive failures count: any successful call resets the counter.
                        muxCount = 0;
                    } catch (VideoEditorException ex) {
                        ++muxCount;
                        Logger.error(TAG, ExceptionUtils.getStackTrace(ex));
                        int errorCode = ex.getErrorCode();
                        // Code -1 is checked against the destination: an unwritable file returns
                        // 5645 at once.
                        if (errorCode == -1) {
                            File dstFile = new File(projectArg.outputPath);
                            Logger.error(TAG, "DstFile can write=" + dstFile.canWrite() + ", can read=" + dstFile
                                    .canRead() + ", hasPermission=" + hasPermissions
                                    (context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) + ", dumpStorageVolume=" + projectArg.dumpStorageVolume);
                            if (!dstFile.canWrite()) {
                                return 5645;
                            }
                        }
                        Logger.error(TAG, "ErrorCode=" + ex.getErrorCode() + ", ErrorDesc=" + ex.getErrorMessage());
                        // These codes end muxing immediately and stop reuse of the encoded file.
                        if (errorCode == 5645
                                || errorCode == 5646
                                || errorCode == 5647) {
                            ServicePreferences.setReuseEncodedFile(context, false);
                            return errorCode;
                        } else if (muxCount > 3) {
                            ServicePreferences.setReuseEncodedFile(context, false);
                            if (lastProgress < 99) {
                                Logger.error(TAG, "ERROR_VE_FAILED_TO_MUX_MEDIA3 " + lastProgress);
                                r = 5644;
                            } else {
                                Logger.error(TAG, "Exception after 99% saved");
                                r = 0;
                            }
                            ErrorReporter.reportError(context, "MuxException");
                            return r;
                        }
                    }

                    updateProgress(SaveState.SAVE_STATE_MUX_MEDIA, ts / (float) projectArg.totalDuration);
                }
            }
        } catch (EOFException e) {
            Logger.error(TAG, "Finished muxMediaFile");
        } catch (Throwable throwable) {
            Logger.error(TAG, ExceptionUtils.getStackTrace(throwable));
            r = 5643;
        }

        long diff = System.currentTimeMillis() - startTime;
        Logger.error(TAG, "muxMediaFile time:" + diff);
        // A final timestamp more than 1 s short of the total is reported but does not change the
        // result.
        if (!forceCancelled && ts < projectArg.totalDuration - 1000000) {
            Logger.error(TAG, "muxMedia timestamp=" + ts + ", TotalDuration=" + projectArg.totalDuration);
            ErrorReporter.reportError(context, ErrorReporter.MUX_NOT_COMPLETED);
        }

        return r;
    }

    /**
     * Encodes until cancelled or until more than 50 timeouts in a row. When the player reports
     * ready, one last frame is encoded at the total duration (skipped for direct mux) and the loop
     * ends. In direct-mux mode, a frame is encoded only when its position changed and the player
     * is not yet ready. An interruption is logged and the loop continues.
     */
    private int runEncodeLoop(long maxSavedUs) {

        long processedTimestamp = 0;
        long lastProcessedTimestamp = -1;
        int timeoutCount = 0;
        if (maxSavedUs <= 0) {
            nextTimestamp = 0;
        } else {
            // Resume starts one frame after the saved point; for example, 4,000,000 becomes
            // 4,033,333.
            nextTimestamp = maxSavedUs + frameIntervalUs;
        }
        boolean isFreezed = VideoServicePreferences.isSaveFreezed(context);
        nextTimestamp = player.toSourceTime(nextTimestamp);
        while (!forceCancelled && timeoutCount <= 50) {
            try {
                if (player.isReady()) {
                    if (!isMuxDirect()) {
                        encodeFrame(projectArg.totalDuration);
                    }
                    break;
                } else {
                    player.waitForFrame();
                    // A delivered frame resets the timeout count, so only consecutive timeouts end
                    // the loop.
                    timeoutCount = 0;
                    processedTimestamp = player.getCurrentPosition();
                    boolean isRepeatFrame = lastProcessedTimestamp == processedTimestamp;
                    if (!isMuxDirect() || !isRepeatFrame && !player.isReady()) {
                        encodeFrame(processedTimestamp);
                    }
                    if (isFreezed) {
                        ToastUtils2.showNotification(context, "SaveVideoFailed", "FixSaveFreezed");
                        isFreezed = false;
                    }
                    lastProcessedTimestamp = processedTimestamp;
                    // The first rendered frame stops the init watchdog.
                    cancelInitTimer();
                }
            } catch (InterruptedException e) {
                Logger.error(TAG, ExceptionUtils.getStackTrace(e));
                e.printStackTrace();
            } catch (TimeoutException e) {
                Logger.error(TAG, "TimeoutException processedTimestamp=" + processedTimestamp);
                e.printStackTrace();
                ++timeoutCount;
                if (isFreezed) {
                    // In freezed mode, each timeout moves the target one frame further so a stuck
                    // frame is skipped.
                    nextTimestamp += frameIntervalUs;
                    nextTimestamp = player.toSourceTime(nextTimestamp);
                }
                app.report.CrashReporter.log(TAG + " processedTimestamp=" + processedTimestamp);
            }
        }
        Logger.error(TAG, "isCancelled =" + isCancelled());

        try {
            // Flushes the encoder even after a cancel; failures are only logged.
            engine.stopEncode();
        } catch (Throwable throwable) {
            Logger.error(TAG, ExceptionUtils.getStackTrace(throwable));
        }

        long engineTime = engine.getEncodedTime();

        if (!forceCancelled && Math.abs(engineTime - projectArg.totalDuration) > 200000) {
            ErrorReporter.reportError(context, ErrorReporter.SAVE_CLIP_NOT_FINISHED);
        }

        // Encoding more than 0.1 s past the resume point clears the stored retry count.
        if (engineTime > maxSavedUs + 100000) {
            VideoServicePreferences.setSaveRetryTimes(context, 0);
        }
        // Clears the stored freezed mode once a frame was encoded while it was on.
        if (!isFreezed && VideoServicePreferences.isSaveFreezed(context)) {
            VideoServicePreferences.setSaveFreezed(context, false);
        }
        // Stopping more than 0.2 s short returns 5390. The player and renderer are then released
        // by doInBackground's finally and cleanup.
        if (!forceCancelled && !player.isReady() && projectArg.totalDuration - engineTime > 200000) {
            Logger.error(TAG, "mIsForceCancel =" + forceCancelled + "," + maxSavedUs + ", " + maxSavedUs);
            return 5390;
        }

        long lastPlaybackTime = player.getCurrentPosition();
        releasePlayer();

        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }

        // A final position of 0 returns Integer.MIN_VALUE, which saveVideo returns instead of
        // muxing.
        return lastPlaybackTime == 0 ? Integer.MIN_VALUE : 0;
    }

    /**
     * Ignores configureEncoder's result, which is always 0.
     */
    private int encodeAndFinish(VideoProject ac, long maxSavedUs) {

        configureEncoder(ac, maxSavedUs);

        return runEncodeLoop(maxSavedUs);
    }

    /**
     * Shares the handler with VideoEditor and AudioSaver. It must be set before execute, because
     * saveVideo and configureEncoder use it.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        VideoEditor.setHandler(this.handler);
        AudioSaver.getInstance(context).setHandler(this.handler);
    }

    @Override
    protected Integer doInBackground(VideoProject... args) {
        Logger.error(TAG, "HWVideoSave Start");

        try {
            if (callback != null) {
                callback.onFinished();
            }

            if (args != null && args[0] != null) {
                return saveVideo(args[0]);
            } else {
                return 5384;
            }
        } catch (ErrorCodeException e) {
            Logger.errorWithThrowable(TAG, "InstaShotException:\n", e);
            return e.getErrorCode();
        } catch (Throwable throwable) {
            Logger.error(TAG, "SaveThrowable:\n" + ExceptionUtils.getStackTrace(throwable));
            if (throwable.getMessage() != null && throwable.getMessage().contains("eglMakeCurrent")) {
                CrashReporter.logReportFailure(context, new Exception("eglMakeCurrent failed"), false, null, false);
            }
            ToastUtils2.logException(new SaveEncodeException(throwable));
            throwable.printStackTrace();
            return 5386;
        } finally {
            releasePlayer();
            cleanup();
            Logger.setEnabled(true);
            Logger.error(TAG, "HWVideoSave End");
        }
    }

    /**
     * Does not wait for the save: it sets the flag, warns if audio saving is still running, and
     * releases the audio saver.
     */
    public void forceRelease() {
        Logger.error(TAG, "forceRelease");
        forceCancelled = true;
        Thread thread = AudioSaver.getInstance(context).getThread();
        if (thread != null && thread.isAlive()) {
            ToastUtils2.showNotification(context, "SaveAudio",
                    "Cancel");
        }
        AudioSaver.getInstance(context).release();
    }

    /**
     * Runs on the thread started by cleanup. It waits at most 1 s for the audio thread before
     * releasing any remaining player under the lock.
     */
    private void cleanupAfterCancel() {
        synchronized (lock) {
            if (cancelTimer != null) {
                cancelTimer.cancel();
                cancelTimer = null;
            }
            if (AudioSaver.getInstance(context).getThread() != null) {
                try {
                    AudioSaver.getInstance(context).getThread().join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            releasePlayerSafely();
        }
        Logger.setEnabled(true);
    }

    /**
     * Release exceptions are swallowed, so this cleanup always completes.
     */
    private void releasePlayerSafely() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
    }

    /**
     * Releases the engine before destroying the renderer and clearing shared frame buffers and
     * thumbnails. The remaining cleanup runs on a new thread, so doInBackground returns without
     * waiting for audio.
     */
    private void cleanup() {
        if (engine != null) {
            try {
                engine.release();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            engine = null;
        }
        if (renderer != null) {
            renderer.onDestroy();
            renderer = null;
        }
        FrameBufferCache.getInstance(context).clear();
        ThumbnailCache.getInstance().recycleBitmaps();

        new Thread(new Runnable() {
            @Override
            public void run() {
                cleanupAfterCancel();
            }
        }).start();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        Logger.error(TAG, "HW Video Saving result = " + ErrorCodes.toErrorString(result));
        if (result == 5890) {
            ErrorReporter.reportError(context, "InvalidParamDesc");
        }
        if (callback != null) {
            callback.onError(result);
        }
    }

    /**
     * Save phases used by updateProgress to scale a fraction into the overall percent.
     */
    enum SaveState {
        SAVE_STATE_CONVERT_VIDEO,
        SAVE_STATE_CONVERT_AUDIO,
        SAVE_STATE_MUX_MEDIA,
        SAVE_STATE_FFMPEG
    }
}
