/*
 * Runs a video save inside an Android service with a hardware-codec load thread, and keeps the
 * save parameters and retry bookkeeping in preferences so that a save cut short by a service
 * restart can be resumed. On service start it either restores a stored project and starts a fresh
 * task, or posts message 20484 so that handleMessage later resumes an unfinished save through
 * continueSaving. Both paths end in startHwSaving, which counts an attempt, wires the engine to
 * the shared handler and starts it. The engine's listener turns progress and result codes into
 * handler messages. onConvertingDone then either retries, or marks the save finished, tells the
 * client and stops the service.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Context;
import android.os.Message;

import app.export.VideoLoadThread;
import app.export.RenderListener;
import app.settings.ServicePreferences;
import app.settings.VideoServicePreferences;
import app.util.CrashReporter;
import app.util.Logger;
import app.util.MediaScanUtils;
import app.util3.AppUtils;
import app.util3.ErrorReporter;
import app.videosave.NoopVideoProcessHook;
import app.videosave.VideoProcessHook;

import com.jalralin.instashot.videoengine.VideoProject;
import com.jalralin.instashot.videoengine.VideoEditor;

import imaging.ImagerManager;

/**
 * Save handler whose fields hold the current run's project, engine and strategy; every method
 * reads and writes them on the handler's thread of calls.
 */
public class HwVideoServiceHandler extends SaveServiceHandler {
    /**
     * Project being saved; it stays null until restored from preferences, and while it is set
     * continueSaving and canContinueSaving refuse to start another save.
     */
    private VideoProject videoParams;
    private VideoLoadThread videoEngine;
    private VideoProcessHook saveStrategy;
    /**
     * Start of the current run in wall-clock milliseconds; onUpdateProgress sets it to -1 after
     * the first update, so the elapsed time is computed once per run.
     */
    private long startTime;
    /**
     * Output path taken from the project at start; onConvertingDone media-scans it only after a
     * successful non-image save.
     */
    private String savePath;
    private boolean continuing;

    HwVideoServiceHandler(Service service) {
        super(service);
    }


    /**
     * Builds a new listener for each run; mSavingProgress starts at -1, so a failure before any
     * size callback counts as failing with no progress.
     */
    private RenderListener createProcessListener() {
        return new RenderListener() {
            private int mSavingProgress = -1;

            @Override
            public void onError(int e) {
                handleEncodeResult(e);
            }

            @Override
            public void onFinished() {
                Message m = handler.obtainMessage(4098);
                m.arg1 = 0;
                m.arg2 = 0;
                Logger.error("HWVideoServiceHandler", "EncodeStart");
            }

            @Override
            public void onSizeChanged(int max, int progress) {
                int total = max;
                if (progress >= total) {
                    progress = total;
                }
                mSavingProgress = progress;
                Message m = handler.obtainMessage(20481);
                m.arg1 = 1;
                int i = (int) (progress * 1.0f / total * 100.0f);
                m.arg2 = i;
                handler.sendMessage(m);
            }

            // Maps the engine result code to a 20482 result message: 0 is success with arg1 1,
            // 5120 sends arg1 0 only while no audio failure code is stored, 5383 sends nothing,
            // and any other code is sent negated in arg1.
            private void handleEncodeResult(int e) {
                Logger.error("HWVideoServiceHandler", "processEncodeResult=" + e);
                Message m;
                if (e == 0) {
                    m = handler.obtainMessage(20482);
                    m.arg1 = 1;
                    handler.sendMessage(m);
                } else if (e == 5120) {
                    boolean audioSaveFinished = VideoServicePreferences.getAudioSaveFailed(context) != 0;
                    if (!audioSaveFinished) {
                        m = handler.obtainMessage(20482);
                        m.arg1 = 0;
                        handler.sendMessage(m);
                    }
                } else if (e != 5383) {
                    Logger.error("HWVideoServiceHandler", "mSavingProgress=" + mSavingProgress);
                    m = Message.obtain(handler, 20482);
                    m.arg1 = -e;
                    // Progress of zero or less means the engine failed before its first progress
                    // callback; in that case code 5393 turns hardware encoding off in preferences,
                    // and every such early failure is logged as a failure report.
                    boolean hwEnabled = mSavingProgress > 0;
                    if (!hwEnabled && e == 5393) {
                        ServicePreferences.setHwEncoderEnabled(context, false);
                    }
                    if (!hwEnabled) {
                        Exception error = new Exception("Failed with progress 0");
                        CrashReporter.logReportFailure(context, error, false, null, false);
                    }
                    handler.sendMessage(m);
                }
            }
        };
    }

    /**
     * Only cancels the load and keeps the engine reference, so stopSaving takes this branch again
     * on later calls.
     */
    private void releaseVideoEngine() {
        if (videoEngine != null) {
            videoEngine.cancelLoad();
            Logger.error("HWVideoServiceHandler", "forceReleaseVideoEngine");
        }
    }


    /**
     * Rounds odd values up to the next even number, e.g. 539 becomes 540; for -3 the remainder is
     * -1, so it becomes -2.
     */
    public static int alignToEven(int value) {
        if (value % 2 != 0) {
            ++value;
        }
        return value;
    }

    @Override
    public void onDestroy() {
        initSaveStrategy();
        paused = false;
        if (saveStrategy != null) {
            saveStrategy.onPrepare();
        }
    }

    @Override
    public void onAppStateChanged(Context context, boolean isForeground) {
        initSaveStrategy();
        if (saveStrategy != null) {
            saveStrategy.onToggle(context, isForeground);
        }
    }

    @Override
    public void onSavingProgress(Context context, int progress) {
        initSaveStrategy();
        if (saveStrategy != null) {
            saveStrategy.onConfigure(context, progress);
        }
    }

    @Override
    public void onPauseSaving() {
        initSaveStrategy();
        if (saveStrategy != null) {
            saveStrategy.onFinish();
            paused = true;
        }
    }

    /**
     * Picks the strategy once per handler from the current project: image or reverse saves get a
     * no-op hook, all others a ConvertNotification. Without videoParams it leaves saveStrategy
     * null, so the four callers above do nothing.
     */
    private void initSaveStrategy() {
        if (videoParams != null && saveStrategy == null) {
            if (videoParams.isImage || videoParams.isReverse) {
                saveStrategy = new NoopVideoProcessHook();
            } else {
                saveStrategy = new ConvertNotification(context, service);
            }
        }
    }

    /**
     * Creates a new engine on every startHwSaving call, even when saving is already true, and
     * points both the engine and the native editor at the same handler.
     */
    private void initVideoEngine() {
        videoEngine = new VideoLoadThread(context);
        videoEngine.setHandler(handler);
        VideoEditor.setMessageHandler(handler);
    }

    /**
     * True only when no project is loaded, nothing is saving, and preferences record a save as
     * started but not finished.
     */
    private boolean canContinueSaving() {
        boolean finished = false;
        boolean saveStarted = videoParams == null
            && !saving
            && ServicePreferences.isSaveStarted(context)
            && VideoServicePreferences.isSaveFinished(context) == finished;
        return saveStarted;
    }

    /**
     * Starts a new task from the stored project only when no save is marked started. It returns
     * false if one is, or if no project is stored, so onStartService can fall back to resuming.
     */
    private boolean restoreSavingTask() {
        if (ServicePreferences.isSaveStarted(context)) {
            return false;
        }
        VideoProject config = ServicePreferences.getSaveParamInfo(context);
        if (config == null) {
            return false;
        }
        videoParams = config;
        imageMode = config.isImage;
        startNewSavingTask();
        return true;
    }

    private void startHwSaving() {
        initVideoEngine();
        if (saving) {
            return;
        }
        // Once more than 5 attempts are recorded, it gives up by posting result -4871 instead of
        // starting the engine.
        if (VideoServicePreferences.getSaveRetryTimes(context) > 5) {
            Message m2 = Message.obtain(handler, 20482);
            m2.arg1 = -4871;
            handler.sendMessage(m2);
            return;
        }
        // Set before the engine starts, so repeated calls return at the check above.
        saving = true;
        if (videoParams != null) {
            try {
                Logger.error("HWVideoServiceHandler", "param:" + videoParams);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        // Counts this attempt before starting, so retries started from onConvertingDone are
        // counted as well.
        VideoServicePreferences.setSaveRetryTimes(context, VideoServicePreferences.getSaveRetryTimes(context) + 1);
        continuing = false;
        state = 1;
        Logger.error("HWVideoServiceHandler", "setSavingWithHardWare=true, " + VideoServicePreferences.getSaveRetryTimes(context) + ", " + state);
        ServicePreferences.setSavingWithHardware(context, true);
        videoEngine.setVideoSource(videoParams);
        videoEngine.setListener(createProcessListener());
        Logger.error("HWVideoServiceHandler", "VideoProcess::Start -- Use HW Codec Process Video----");
        videoEngine.start();
    }

    /**
     * Clears all stored bookkeeping, including the retry counter, before marking the save started,
     * so each new task begins with zero attempts.
     */
    private void startNewSavingTask() {
        if (saving) {
            return;
        }
        Logger.error("HWVideoServiceHandler", "startNewSavingTask");
        state = 0;
        progress = 0;
        resetState();
        resetSavingSettings();
        ServicePreferences.setSaveStarted(context, true);
        savePath = videoParams.outputPath;
        startTime = System.currentTimeMillis();
        startHwSaving();
    }

    /**
     * Acts only on reverse projects with a stored frame count. When that count equals 15 it resets
     * the project for retry and scales both sides and the bitrate down, storing the result, unless
     * the shorter side would drop below 720. For example, 1920x1080 at 10,000,000 bps gives a
     * shorter side of 810, so it becomes 1440x810 at 5,625,000 bps; 1280x720 gives 540 and keeps
     * its size.
     */
    private void checkOutputSize() {
        if (videoParams == null) {
            return;
        }
        int lastReverseFrameCount = VideoServicePreferences.getReverseMaxFrameCount(context);
        if (videoParams.isReverse && lastReverseFrameCount >= 0) {
            if (lastReverseFrameCount == 15) {
                VideoProject.resetForRetry(videoParams);
                float multiplier = 0.75f;
                float width = Math.min(videoParams.outputWidth, videoParams.outputHeight) * multiplier;
                if (width >= 720.0f) {
                    videoParams.outputWidth = alignToEven((int) (videoParams.outputWidth * multiplier));
                    videoParams.outputHeight = alignToEven((int) (videoParams.outputHeight * multiplier));
                    // The bitrate is scaled by the square of the factor because the pixel area
                    // shrinks by 0.75 on each axis.
                    videoParams.bitRate = (int) (videoParams.bitRate * multiplier * multiplier);
                    ServicePreferences.setSaveParamInfo(context, videoParams);
                }
            }
            Logger.info("HWVideoServiceHandler", "checkOutputSize lastReverseFrameCount = " + lastReverseFrameCount + ", videoWidth = " + videoParams.outputWidth + ", videoHeight = " + videoParams.outputHeight);
        }
    }

    /**
     * Returns every stored save flag to its start value; a reverse frame count of -1 makes
     * checkOutputSize skip scaling.
     */
    private void resetSavingSettings() {
        VideoServicePreferences.removeLastEncodeTime(context);
        VideoServicePreferences.removeLastDecodeTime(context);
        VideoServicePreferences.removeMuxFailedSent(context);
        VideoServicePreferences.removeLastProgress(context);
        VideoServicePreferences.setFfmpegMuxStartSent(context, false);
        VideoServicePreferences.setAudioSaveFinished(context, false);
        VideoServicePreferences.setAudioSaveFailed(context, 0);
        VideoServicePreferences.setSaveRetryTimes(context, 0);
        VideoServicePreferences.setSoftwareEncoderUsed(context, false);
        VideoServicePreferences.setSaveFinished(context, false);
        VideoServicePreferences.setSaveFreezed(context, false);
        ServicePreferences.setFinishedEncoding(context, false);
        VideoServicePreferences.setReverseMaxFrameCount(context, -1);
    }

    /**
     * Resumes a save left started in preferences, reloading the project from storage. It returns
     * quietly if a project is already loaded, a save is running or nothing is stored.
     */
    private void continueSaving() {
        if (videoParams != null || saving) {
            return;
        }
        boolean saveStarted = videoParams == null
            && !saving
            && ServicePreferences.isSaveStarted(context);
        if (!saveStarted) {
            return;
        }
        videoParams = ServicePreferences.getSaveParamInfo(context);
        if (videoParams == null) {
            return;
        }
        // 校验reverse的情况分辨率
        checkOutputSize();
        imageMode = videoParams.isImage;
        savePath = videoParams.outputPath;
        startTime = System.currentTimeMillis();
        Logger.error("HWVideoServiceHandler", "Continue saving video");
        continuing = true;
        startHwSaving();
    }

    @Override
    public void onClientRequestSaving(Message msg) {
        Logger.error("HWVideoServiceHandler", "onClientRequestSaving");
        restoreSavingTask();
    }

    @Override
    public void onUpdateProgress(Message msg) {
        progress = msg.arg2;
        VideoServicePreferences.setLastProgress(context, progress);
        if (state != 1) {
            state = 1;
        }
        if (startTime > 0) {
            long atime = System.currentTimeMillis();
            float secondTime = (atime - startTime) / 1000f;
            Math.round(Math.ceil(secondTime));
            startTime = -1;
        }
        Logger.error("HWVideoServiceHandler", "UpdateProgress:" + progress + "%");
        // With no notification during a save, the first update switches to paused mode through
        // onPauseSaving.
        if (notification == null && !paused && saving) {
            onPauseSaving();
        }
        if (paused && !imageMode) {
            onSavingProgress(context, progress);
            return;
        }
        Message m = Message.obtain(null, 4098);
        m.arg1 = msg.arg1;
        m.arg2 = msg.arg2;
        sendToClient(m);
    }

    @Override
    public void onSaveError(Message msg) {
        ServicePreferences.setServicePid(context, -100);
        VideoServicePreferences.setAudioSaveFailed(context, msg.arg1);
        Message m = Message.obtain(handler, 20482);
        m.arg1 = -6145;
        m.arg2 = -msg.arg1;
        handler.sendMessage(m);
        releaseVideoEngine();
    }


    @Override
    public void onClientRequestCrash(Message msg) {
        Logger.error("HWVideoServiceHandler", "onClientRequestCrash");
        VideoEditor.nativeCauseCrash();
        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        final int code = msg.what;
        if (code == 20484) {
            continueSaving();
            return;
        }
        super.handleMessage(msg);
    }

    @Override
    public void onClientCancelSaving(Message msg) {
        Logger.error("HWVideoServiceHandler", "MSG_CLIENT_VIDEO_PROCESS_CANCEL received");
        saving = false;
        resetSavingSettings();
        if (videoEngine != null) {
            Logger.error("HWVideoServiceHandler", "cancel hardware saving");
            videoEngine.cancelLoad();
        }
    }

    @Override
    public void onStartService() {
        super.onStartService();
        ImagerManager.getInstance(context).setDisabled(true);
        Logger.logNoop(AppUtils.getLogDir(context), "instashotservice");
        if (restoreSavingTask()) {
            return;
        }
        if (!canContinueSaving()) {
            return;
        }
        // Posted instead of called directly, so the resume runs from the handler's queue after
        // onStartService returns.
        Message message = Message.obtain(handler, 20484);
        handler.sendMessage(message);
    }

    @Override
    public void stopSaving() {
        if (videoEngine != null) {
            releaseVideoEngine();
        } else {
            resetState();
        }
    }

    @Override
    public void onCancelEngine(Message msg) {
        saving = false;
        if (videoEngine != null) {
            Logger.error("HWVideoServiceHandler", "cancel hardware saving");
            videoEngine.cancelLoad();
        }
    }

    @Override
    public void onConvertingDone(Message msg) {
        state = 3;
        Logger.error("HWVideoServiceHandler", "VideoProcess:SERVICE_STATE_CONVERTING_DONE:" + msg.arg1 + ", " + msg.arg2);
        saving = false;
        if (msg.arg1 > 0) {
            ServicePreferences.removeSaveParamInfo(context);
        } else if (msg.arg1 < 0) {
            boolean shouldRetry = ServicePreferences.getSaveParamInfo(context) != null && VideoServicePreferences.getAudioSaveFailed(context) == 0 && msg.arg2 != 8199 && VideoServicePreferences.getSaveRetryTimes(context) < 5;
            if (shouldRetry) {
                startHwSaving();
                return;
            }
        }
        VideoServicePreferences.setSaveFinished(context, true);
        onDestroy();
        // Failures report one of two exceptions, chosen by code -5644, and wait 2 seconds before
        // the client is told.
        if (msg.arg1 < 0) {
            if (msg.arg1 == -5644) {
                ErrorReporter.reportLogException6();
            } else {
                ErrorReporter.reportLogException5();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Message m = Message.obtain(null, 4099);
        m.arg1 = msg.arg1;
        sendToClient(m);
        // Without a notification, paused is cleared and the final result and end time are stored
        // in preferences.
        if (notification == null) {
            paused = false;
            onAppStateChanged(context, msg.arg1 >= 0);
            ServicePreferences.setConvertResult(context, msg.arg1);
            ServicePreferences.setConvertEndTime(context, System.currentTimeMillis());
        }
        // Only successful saves of non-image output are passed to the media scanner.
        if (msg.arg1 > 0 && savePath != null && !imageMode) {
            MediaScanUtils.scanFile(context, savePath);
        }
        try {
            service.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
