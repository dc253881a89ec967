/*
 * Runs draft saves one at a time on a dedicated background thread owned by a process-wide
 * instance. save checks its inputs, skips video projects without clips, discards any queued work
 * that has not started, and posts the save. doSave reports start and result events, marks the save
 * as in progress with its draft path, and afterwards tells listeners on the main thread. isSaving
 * and getSavingPath let other threads see whether a save is running and for which file.
 */
package app.draft;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.jalralin.exception.SaveDraftException;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.Project;
import com.jalralin.instashot.videoengine.VideoClip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import app.analytics2.ToastUtils2;
import app.util.Logger;
import app.util3.AppUtils;
import app.util3.ToastHelper;

public class SaveDraftBuilder implements Executor {
    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile SaveDraftBuilder instance;
    private final Handler workerHandler;
    private final List<SaveCompleteListener> listeners;
    private final Handler mainHandler;
    /**
     * Written on the worker thread and read from other threads, hence volatile; doSave resets it
     * in its finally block.
     */
    private volatile boolean saving = false;
    private volatile String savingPath = "";
    /**
     * 0 selects the video event names in doSave; any other value selects the image ones.
     */
    private int mediaType;

    private SaveDraftBuilder() {
        // A synchronized list, which notifySaveFinished iterates inside synchronized(listeners) as
        // that wrapper requires.
        this.listeners = Collections.synchronizedList(new ArrayList<>());
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The thread is started here and never quit, so all saves share one looper for the
        // lifetime of the instance.
        HandlerThread workerThread = new HandlerThread("SaveDraftBuilder");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static SaveDraftBuilder getInstance() {
        if (instance == null) {
            synchronized (SaveDraftBuilder.class) {
                if (instance == null) {
                    instance = new SaveDraftBuilder();
                }
            }
        }
        return instance;
    }

    private void clearPendingSaves() {
        try {
            // A null token removes every queued runnable, including tasks that other callers
            // posted through execute; a save that is already running is not affected.
            workerHandler.removeCallbacksAndMessages(null);
        } catch (Throwable error) {
            Logger.errorWithThrowable("SaveDraftBuilder", "cleanupQueue occur exception", error);
        }
    }

    private boolean shouldSkipSave(BaseWorkspace workspace, Project editInfo) {
        // isSaveBlocked returns false in every case, so only hasNoClips can skip a save.
        return hasNoClips(workspace, editInfo) || isSaveBlocked(workspace, editInfo);
    }

    private boolean isSaveBlocked(BaseWorkspace workspace, Project editInfo) {
        return false;
    }

    private boolean hasNoClips(BaseWorkspace workspace, Project editInfo) {
        // Only video workspaces need clips; an image workspace is never skipped here.
        if (workspace instanceof VideoWorkspace) {
            List<VideoClip> videoClips = editInfo.videoClips;
            return videoClips == null || videoClips.size() <= 0;
        }
        return false;
    }

    private void notifySaveFinished() {
        synchronized (listeners) {
            for (SaveCompleteListener listener : listeners) {
                if (listener != null) {
                    listener.onSaveFinished();
                }
            }
        }
    }

    private void notifyFailure(Context context, Project editInfo) {
        // The toast is shown only in non-release builds.
        if (AppUtils.isReleaseBuild(context)) return;
        ToastHelper.showText(context, "Draft save failed.........");
    }

    private void doSave(BaseWorkspace workspace, Project editInfo) {
        boolean saveSuccess = false;

        String eventName;
        if (mediaType == 0) {
            eventName = "video_draft_save_result";
        } else {
            eventName = "image_draft_save_result";
        }

        try {
            ToastUtils2.showNotification(InstashotApplication.getAppContext(), eventName, "start");
            // saving and savingPath are set before saveEditInfo, so readers see the path while the
            // save runs.
            saving = true;
            savingPath = workspace.draftPath;
            saveSuccess = workspace.saveEditInfo(editInfo);
            if (saveSuccess) ToastUtils2.showNotification(InstashotApplication.getAppContext(), eventName, "success");
            else ToastUtils2.showNotification(InstashotApplication.getAppContext(), eventName, "failed");
        } catch (Throwable e) {
            ToastUtils2.showNotification(InstashotApplication.getAppContext(), eventName, e.getClass().getName());
            e.printStackTrace();
            notifyFailure(workspace.context, editInfo);
            Logger.errorWithThrowable("SaveDraftBuilder", "Save Workspace exception", e);
            ToastUtils2.logException(new SaveDraftException(e));
        } finally {
            saving = false;
            savingPath = "";
            // The finally block clears the flags and posts the listener callback even after an
            // exception, so listeners hear of every save attempt, whether it failed or not.
            mainHandler.post(() -> notifySaveFinished());
            Logger.error("SaveDraftBuilder", "Save Workspace " + (saveSuccess ? "success!" : "failed, Serialization failed!"));
        }
    }

    @Override
    public void execute(Runnable task) {
        // Tasks run in posting order on the worker thread.
        workerHandler.post(task);
    }

    public void addSaveListener(SaveCompleteListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void save(BaseWorkspace workspace, Project editInfo) {
        if (workspace == null || editInfo == null) {
            StringBuilder validationMessage = new StringBuilder();
            validationMessage.append("Save Workspace failed, No Workspace instance created, workspace=");
            validationMessage.append(workspace);
            validationMessage.append(", editInfo=");
            validationMessage.append(editInfo);
            Logger.error("SaveDraftBuilder", validationMessage.toString());
            return;
        }
        if (shouldSkipSave(workspace, editInfo)) {
            return;
        }
        // Dropping queued saves first makes rapid calls collapse: only the latest request that is
        // still waiting runs, with the workspace and editInfo given to it.
        clearPendingSaves();
        execute(() -> {doSave(workspace, editInfo);});
    }

    public String getSavingPath() {
        return this.savingPath;
    }

    public boolean isSaving() {
        return this.saving;
    }

    public void removeSaveListener(SaveCompleteListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public interface SaveCompleteListener {
        void onSaveFinished();
    }
}
