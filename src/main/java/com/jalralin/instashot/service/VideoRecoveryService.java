/*
 * Runs a video render job inside a service delegate and keeps its state in PlaybackPrefs and
 * EditorPrefs so an interrupted job can be picked up again. A VideoProject is loaded from
 * EditorPrefs and given to a DecodeThread, whose callbacks are turned into handler messages: 20481
 * for progress and 20482 for finish. onCreate either resumes at once through tryRestoreProject, or
 * posts 20484 so that handleMessage later runs restoreSavedProject. onSaveFinished may restart a
 * failed job while the attempt count in PlaybackPrefs stays below 5. Notifications go through a
 * LifecycleListener that is created the first time it is needed.
 */
package com.jalralin.instashot.service;

import android.app.Service;
import android.content.Context;
import android.os.Message;

import com.jalralin.instashot.videoengine.VideoEditor;
import com.jalralin.instashot.videoengine.VideoProject;

import app.audio.DecodeThread;
import app.audio.PlayerListener;

import app.util.MediaScanHelper;
import app.util.AppLog;
import app.util.CrashReporter;

import app.export.PlaybackPrefs;
import app.export.EditorPrefs;

import app.util2.ErrorReporter;
import app.util2.AppUtils;

import config.ConfigManager;

import delegate.LifecycleListener;
import notification.NoOpLifecycleListener;

import strings.StringDecoder;

public class VideoRecoveryService extends AbstractServiceDelegate {
    /**
     * Log tag used by most AppLog calls in this class.
     */
    private static final String TAG = StringDecoder.decode("", "");

    /**
     * Created again by initPlayer on every startRecovery call, replacing any earlier instance.
     */
    private DecodeThread player;
    /**
     * Loaded from EditorPrefs; once it is non-null, canRestoreProject and restoreSavedProject
     * refuse to load another project.
     */
    private VideoProject project;
    /**
     * Set when a job is prepared; onSaveProgress sets it to -1 on the first progress message, so
     * the elapsed time is taken only once per job.
     */
    private long startTime;
    /**
     * Source path given to the media scanner after a successful save.
     */
    private String projectPath;
    private boolean fromSavedState;

    /**
     * Built lazily by ensureLifecycleListener and never replaced afterwards.
     */
    private LifecycleListener lifecycleListener;

    /**
     * Each start gets a fresh listener, so lastProgress begins at -1 for every attempt.
     */
    private PlayerListener createTaskCallback() {
        return new PlayerListener() {
            private int lastProgress = -1;

            @Override
            public void onProgress(int total, int progress)
            {
                // Clamping keeps the percentage at or below 100: total 200 and progress 50 give
                // arg2 25. With total 0 the float division gives NaN, which the int cast turns
                // into 0.
                if (progress >= total) progress = total;
                lastProgress = progress;

                Message message;
                message = mHandler.obtainMessage(20481);
                message.arg1 = 1;
                message.arg2 = (int)((1.0f * progress / total) * 100);
                mHandler.sendMessage(message);
            }

            @Override
            public void onStart()
            {
                // the message is built but never sent
                Message message = mHandler.obtainMessage(4098);
                message.arg1 = 0;
                message.arg2 = 0;

                AppLog.error(TAG, StringDecoder.decode("", ""));
            }

            @Override
            public void onComplete(int result) {
                handleResult(result);
            }

            // Maps the thread's result code to a 20482 finish message: 0 gives arg1 1 (success),
            // 5120 gives arg1 0 only when the playback mode is 0, and 5383 sends nothing. Any
            // other code is negated into arg1, so 5393 becomes -5393.
            private void handleResult(int result) {
                AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + result);

                Message message;
                /* DO NOT change the following cases in this method! */
                switch (result) {
                    case 0: {
                        message = mHandler.obtainMessage(20482);
                        message.arg1 = 1;
                        break;
                    }
                    case 5120: {
                        if (PlaybackPrefs.getMode(mContext) != 0)
                            return;
                        message = mHandler.obtainMessage(20482);
                        message.arg1 = 0;
                        break;
                    }
                    case 5383:
                        return;
                    default:
                        AppLog.error(StringDecoder.decode("", ""), StringDecoder.decode("", "") + lastProgress);

                        message = Message.obtain(mHandler, 20482);
                        message.arg1 = -result;

                        // These checks fire only when the job failed before any progress above 0
                        // was reported.
                        if (lastProgress <= 0 && result == 5393)
                            EditorPrefs.setEnabled(mContext, false);

                        if (lastProgress <= 0)
                            CrashReporter.logReportFailure(mContext, new Exception(StringDecoder.decode("", "")), false, null, false);
                        break;
                }

                // Only the cases that built a message reach this line.
                mHandler.sendMessage(message);
            }
        };
    }

    /**
     * Cancels the task but keeps the reference, so player stays non-null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.cancelTask();

            AppLog.error(TAG, StringDecoder.decode("", ""));
        }
    }

    /**
     * Rounds odd sizes up: 1079 becomes 1080. Because Java's remainder keeps the sign, -3 becomes
     * -2.
     */
    public static int alignToEven(int current) {
        return current % 2 != 0 ? current + 1 : current;
    }

    /**
     * Does nothing until a project is loaded, so notification calls made before then have no
     * effect. Muted or watermarked projects get the no-op listener.
     */
    private void ensureLifecycleListener() {
        if (project == null || lifecycleListener != null) return;
        lifecycleListener = (project.muted || project.hasWatermark) ? new NoOpLifecycleListener() : new VideoServiceNotifier(mContext, mService);
    }

    /**
     * The same handler is registered on the decode thread and on VideoEditor.
     */
    private void initPlayer() {
        player = new DecodeThread(mContext);
        player.setHandler(mHandler);

        VideoEditor.setMessageHandler(mHandler);
    }

    /**
     * True only when no project is loaded, no job is running, the EditorPrefs paused flag is set
     * and PlaybackPrefs is not marked as playing.
     */
    private boolean canRestoreProject() {
        return project == null && !mRunning && EditorPrefs.isPaused(mContext) && !PlaybackPrefs.isPlaying(mContext);
    }

    /**
     * Goes ahead only when the paused flag is clear. prepareRecovery then sets that flag before
     * starting, and the method returns true once a saved project has been loaded.
     */
    private boolean tryRestoreProject() {
        if (EditorPrefs.isPaused(mContext)) return false;

        VideoProject savedProject = EditorPrefs.getProject(mContext);
        if (savedProject == null) return false;

        project = savedProject;

        // mReady copies the muted flag; later it suppresses the media scan and sends progress as
        // replies instead of notification updates.
        mReady = project.muted;
        prepareRecovery();

        return true;
    }

    private void startRecovery() {

        initPlayer();

        // No need to continue at this point
        if (mRunning)
            return;

        // Refuses once more than 5 starts have been counted, for example at size 6, and posts a
        // failure with code -4871. The count is incremented further down.
        if (PlaybackPrefs.getSize(mContext) > 5) {
            Message message = Message.obtain(mHandler, 20482);
            message.arg1 = -4871;
            mHandler.sendMessage(message);
            return;
        }

        // Set before the thread starts, so a second call returns early.
        mRunning = true;

        try {
            if (project != null)
                AppLog.error(TAG, StringDecoder.decode("", "") + project);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        // After resetPreferences the count is 0, so the first start stores 1.
        PlaybackPrefs.setSize(mContext, PlaybackPrefs.getSize(mContext) + 1);
        fromSavedState = false;
        sClientId = 1;

        AppLog.error(TAG, StringDecoder.decode("", "") + PlaybackPrefs.getSize(mContext) + StringDecoder.decode("", "") + sClientId);

        // store the rendering state, until reset.
        EditorPrefs.setVisible(mContext, true);

        // The clip and listener must be set before start so that the first callbacks reach this
        // class.
        player.setClip(project);
        player.setListener(createTaskCallback());
        AppLog.error(TAG, StringDecoder.decode("", ""));
        player.start();
    }

    /**
     * Starts a job from scratch. resetPreferences clears the attempt count and saved playback
     * state, and project must already be non-null because its path is read below.
     */
    private void prepareRecovery() {
        if (mRunning) return;

        AppLog.error(TAG, StringDecoder.decode("", ""));

        sClientId = 0;
        mStatus = 0;

        releaseEditor();
        resetPreferences();

        // 设置为中断状态
        EditorPrefs.setPaused(mContext, true);

        projectPath = project.sourcePath;
        startTime = System.currentTimeMillis();

        startRecovery();
    }

    /**
     * An immediate restore takes priority; otherwise, if the saved state allows it, the restore is
     * deferred to handleMessage through message 20484.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        ConfigManager.getInstance(mContext).setEnabled(true);
        AppLog.trace(AppUtils.getExportCacheDir(mContext), StringDecoder.decode("", ""));

        if (tryRestoreProject()) return;

        if (!canRestoreProject()) return;

        Message msg = Message.obtain(mHandler, 20484);
        mHandler.sendMessage(msg);
    }

    /**
     * The editor is released only when no player was ever created.
     */
    @Override
    public void release() {
        if (player != null)
            releasePlayer();
        else releaseEditor();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20484: {
                restoreSavedProject();
                break;
            }
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * A positive arg1 means success and clears the saved project. A negative arg1 restarts the job
     * when a saved project exists, the mode is 0, arg2 is not 8199 and fewer than 5 starts are
     * counted. For example, -5393 with size 3 restarts and returns, skipping the notifications and
     * stopSelf. An arg1 of 0 takes neither branch.
     */
    @Override
    public void onSaveFinished(Message msg) {
        sClientId = 3;

        AppLog.error(TAG, StringDecoder.decode("", "") + msg.arg1 + StringDecoder.decode("", "") + msg.arg2);

        mRunning = false;

        int result = msg.arg1;
        if (result > 0) {
            EditorPrefs.clearProject(mContext);
        } else
            if (result < 0) {
                if (EditorPrefs.getProject(mContext) != null &&
                        PlaybackPrefs.getMode(mContext) == 0 &&
                        msg.arg2 != 8199 &&
                        PlaybackPrefs.getSize(mContext) < 5) {
                    startRecovery();
                    return;
                }
            }
        // From here on the job is over for good.
        PlaybackPrefs.setPlaying(mContext, true);

        cancelNotification();

        // -5644 is reported as a warning and any other failure as fatal, followed by a two-second
        // sleep on the calling thread.
        if (result < 0) {
            if (result != -5644)
                ErrorReporter.reportFatal();
            else ErrorReporter.reportWarning();
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Reply 4099 carries the raw result. Without a reply messenger the outcome is instead
        // shown as a notification, counting success as arg1 >= 0, and stored in EditorPrefs.
        Message reply = Message.obtain(null, 4099);
        reply.arg1 = msg.arg1;
        sendReply(reply);

        if (replyMessenger == null) {
            this.mActive = false;
            showResultNotification(mContext, msg.arg1 >= 0);
            EditorPrefs.setSavedState(mContext, msg.arg1);
            EditorPrefs.setLastSaveTime(mContext, System.currentTimeMillis());
        }

        // The media scan runs only on success and only when mReady is false.
        if (msg.arg1 > 0) {
            if (projectPath != null && !mReady)
                MediaScanHelper.scanFile(mContext, projectPath);
        }

        try {
            // The host service is stopped after every final result.
            mService.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each notification method creates the listener first if needed. mActive becomes true only
     * when a listener exists in showNotification, and cancelNotification clears it in all cases.
     */
    @Override
    public void updateNotification(Context context, int progress) {
        ensureLifecycleListener();
        if (lifecycleListener != null) {
            lifecycleListener.updateProgress(context, progress);
        }
    }

    @Override
    public void showResultNotification(Context context, boolean success) {
        ensureLifecycleListener();
        if (lifecycleListener != null) {
            lifecycleListener.showFinish(context, success);
        }
    }

    @Override
    public void cancelNotification() {
        ensureLifecycleListener();
        this.mActive = false;
        if (lifecycleListener != null) {
            lifecycleListener.stopForeground();
        }
    }

    @Override
    public void showNotification() {
        ensureLifecycleListener();
        if (lifecycleListener != null) {
            lifecycleListener.startForeground();
            this.mActive = true;
        }
    }

    /**
     * Stores arg2 as the cursor. Progress is sent back as reply 4098 when no foreground
     * notification is active or mReady is set; otherwise it updates the notification.
     */
    @Override
    public void onSaveProgress(Message msg) {
        mStatus = msg.arg2;
        PlaybackPrefs.setCursor(mContext, mStatus);

        if (sClientId != 1) {
            sClientId = 1;
        }

        if (startTime > 0) {
            // elapsed seconds are computed but not used
            Math.round(Math.ceil((System.currentTimeMillis() - startTime) / 1000.0f));

            startTime = -1;
        }

        AppLog.error(TAG, StringDecoder.decode("", "") + mStatus + StringDecoder.decode("", ""));

        // The foreground notification is started only for a running job that has no reply
        // messenger.
        if (replyMessenger == null && !this.mActive && mRunning)
            showNotification();
        if (!this.mActive || this.mReady) {
            Message reply = Message.obtain(null, 4098);
            reply.arg1 = msg.arg1;
            reply.arg2 = msg.arg2;
            sendReply(reply);
        } else {
            updateNotification(mContext, mStatus);
        }
    }

    /**
     * Only cancels the task; unlike onCancel it leaves the preferences untouched.
     */
    @Override
    public void onStop(Message msg) {
        mRunning = false;

        if (player != null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            player.cancelTask();
        }
    }

    @Override
    public void onCancel(Message msg) {
        AppLog.error(TAG, StringDecoder.decode("", ""));

        mRunning = false;

        // Clears the attempt count and playback state; the EditorPrefs project is kept.
        resetPreferences();

        if (player != null) {
            AppLog.error(TAG, StringDecoder.decode("", ""));
            player.cancelTask();
        }
    }

    /**
     * Triggers a native crash, then blocks for 20 seconds.
     */
    @Override
    public void onCauseCrash(Message msg) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        VideoEditor.nativeCauseCrash();
        try {
            Thread.sleep(20*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores arg1 as the playback mode before posting the failure. Example: arg1 3 sets mode 3 and
     * posts arg1 -6145 with arg2 -3, and because the mode is now nonzero onSaveFinished will not
     * restart the job.
     */
    @Override
    public void onEncoderError(Message msg) {
        EditorPrefs.setDefaultState(mContext, -100);

        PlaybackPrefs.setMode(mContext, msg.arg1);
        Message message = Message.obtain(mHandler, 20482);
        message.arg1 = -6145;
        message.arg2 = -msg.arg1;
        mHandler.sendMessage(message);

        releasePlayer();
    }

    @Override
    public void onRestore(Message msg) {
        AppLog.error(TAG, StringDecoder.decode("", ""));
        tryRestoreProject();
    }

    /**
     * Acts only on watermarked projects when capacity is 15; resetPreferences sets capacity to -1,
     * which disables it. Project files are deleted before the size check. 1920x1080 has a short
     * side of 810 after scaling, which is at least 720, so it becomes 1440x810 and outputWidth is
     * multiplied by 0.5625. 1280x720 scales to 540 and keeps its size.
     */
    private void adjustResolution() {
        if (project == null)
            return;

        final int mode = PlaybackPrefs.getCapacity(mContext);
        final boolean shouldAdjust =
                project.hasWatermark &&
                        mode >= 0;
        if (shouldAdjust) {

            if (mode == 15) {
                VideoProject.deleteProjectFiles(project);
                final float scaleNum = .75f;
                float min = Math.min(project.canvasWidth, project.canvasHeight);

                if (min * scaleNum >= 720.0f) {
                    project.canvasWidth = alignToEven((int) (project.canvasWidth * scaleNum));
                    project.canvasHeight = alignToEven((int) (project.canvasHeight * scaleNum));

                    project.outputWidth = (int) (project.outputWidth * scaleNum * scaleNum);
                    EditorPrefs.setProject(mContext, project);
                }
            }
            AppLog.info(TAG, StringDecoder.decode("", "") + mode +
                    StringDecoder.decode("", "") + project.canvasWidth + StringDecoder.decode("", "") + project.canvasHeight);
        }
    }

    /**
     * Needs the paused flag set. Unlike tryRestoreProject it skips prepareRecovery, so the attempt
     * count and stored preferences carry over into startRecovery.
     */
    private void restoreSavedProject()
    {
        if (project != null || mRunning || !EditorPrefs.isPaused(mContext))
            return;

        project = EditorPrefs.getProject(mContext);
        if (project == null)
            return;

        adjustResolution();

        mReady = project.muted;

        projectPath = project.sourcePath;
        startTime = System.currentTimeMillis();

        AppLog.error(TAG, StringDecoder.decode("", ""));

        fromSavedState = true;
        startRecovery();
    }

    /**
     * Returns the playback state to its defaults: attempt count 0, mode 0, capacity -1 and pending
     * save false.
     */
    private void resetPreferences() {
        PlaybackPrefs.clearColor(mContext);
        PlaybackPrefs.clearQuality(mContext);
        PlaybackPrefs.clearLocked(mContext);
        PlaybackPrefs.clearCursor(mContext);

        PlaybackPrefs.setFlag(mContext, false);
        PlaybackPrefs.setVisible(mContext, false);
        PlaybackPrefs.setMode(mContext, 0);

        PlaybackPrefs.setSize(mContext, 0);
        PlaybackPrefs.setShown(mContext, false);

        PlaybackPrefs.setPlaying(mContext, false);
        PlaybackPrefs.setMuted(mContext, false);

        EditorPrefs.setPendingSave(mContext, false);
        PlaybackPrefs.setCapacity(mContext, -1);
    }

    /**
     * Package-private, so only code in this package can create the delegate around a host Service.
     */
    VideoRecoveryService(Service service) {
        super(service);
    }
}
