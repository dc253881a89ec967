package app.draft;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.report.CrashReporter;
import app.util.AppLog;
import app.util2.AppToast;
import app.util2.AppUtils;

import com.jalralin.exception.SaveDraftException;
import com.jalralin.instashot.InstashotApplication;
import com.jalralin.instashot.common.TimelineSnapshot;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import strings.StringDecoder;

public class DraftSaver implements Executor {
    private static volatile DraftSaver instance;
    private final Handler workerHandler;
    private final Handler mainHandler;
    private volatile boolean saving = false;
    private volatile String currentDraftPath = "";
    private int saveMode;
    private final List<SaveListener> listeners = Collections.synchronizedList(new ArrayList<>());
    private static final String logTag = StringDecoder.decode("", "");

    public interface SaveListener {
        void onSaveFinished();
    }

    private DraftSaver() {
        HandlerThread workerThread = new HandlerThread(StringDecoder.decode("", ""));
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DraftSaver getInstance() {
        if (instance == null) {
            synchronized (DraftSaver.class) {
                if (instance == null) {
                    instance = new DraftSaver();
                }
            }
        }
        return instance;
    }

    public void addListener(SaveListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SaveListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean isSaving() {
        return saving;
    }

    public String getCurrentDraftPath() {
        return currentDraftPath;
    }

    public void requestSave(ProjectStore store, TimelineSnapshot timeline) {
        if (store == null || timeline == null) {
            AppLog.error(logTag, StringDecoder.decode("", "") + store + StringDecoder.decode("", "") + timeline);
            return;
        }

        if (canSkipSave(store, timeline)) {
            return;
        }

        cancelPending();
        execute(() -> saveDraft(store, timeline));
    }

    private boolean canSkipSave(ProjectStore store, TimelineSnapshot timeline) {
        return isEmptyDraft(store, timeline) || canSkipFallback(store, timeline);
    }

    private boolean canSkipFallback(ProjectStore store, TimelineSnapshot timeline) {
        return false;
    }

    private boolean isEmptyDraft(ProjectStore store, TimelineSnapshot timeline) {
        if (store instanceof DraftOpener) {
            List<VideoClip2> clips = timeline.mediaClips;
            return clips == null || clips.size() <= 0;
        }
        return false;
    }

    private void saveDraft(ProjectStore store, TimelineSnapshot timeline) {
        String key = saveMode == 0
                ? StringDecoder.decode("", "")
                : StringDecoder.decode("", "");
        boolean success = false;
        try {
            CrashReporter.setCustomKey(InstashotApplication.getAppContext(), key, StringDecoder.decode("", ""));
            saving = true;
            currentDraftPath = store.path;
            success = store.writeVersion(timeline);
            CrashReporter.setCustomKey(InstashotApplication.getAppContext(), key, success ? StringDecoder.decode("", "") : StringDecoder.decode("", ""));
        } catch (Throwable t) {
            CrashReporter.setCustomKey(InstashotApplication.getAppContext(), key, t.getClass().getName());
            t.printStackTrace();
            checkStorageSpace(store.context, timeline);
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), t);
            CrashReporter.recordException(new SaveDraftException(t));
        } finally {
            saving = false;
            currentDraftPath = "";
            mainHandler.post(this::notifyListeners);
            AppLog.error(logTag, StringDecoder.decode("", "") + (success ? StringDecoder.decode("", "") : StringDecoder.decode("", "")));
        }
    }

    private void checkStorageSpace(Context context, TimelineSnapshot timeline) {
        if (AppUtils.isDefaultVersionName(context)) {
            return;
        }
        AppToast.showText(context, StringDecoder.decode("", ""));
    }

    private void cancelPending() {
        try {
            workerHandler.removeCallbacksAndMessages(null);
        } catch (Throwable t) {
            AppLog.errorWithStack(logTag, StringDecoder.decode("", ""), t);
        }
    }

    @Override
    public void execute(Runnable command) {
        workerHandler.post(command);
    }

    private void notifyListeners() {
        synchronized (listeners) {
            for (SaveListener l : listeners) {
                if (l != null) l.onSaveFinished();
            }
        }
    }

    public void setSaveMode(int saveMode) {
        this.saveMode = saveMode;
    }
}
