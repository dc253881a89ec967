/*
 * Runs one hardware video save of a VideoProject on a background thread. setClip, setListener and
 * setHandler must be called before start(); run() then builds an HwVideoSaveTask, gives it the
 * handler and executes it on the project. cancelTask may come from another thread, and it and
 * startTask both lock the thread object, so a cancel that lands before the task exists stops it
 * from ever starting.
 */
package app.audio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import app.export.AudioSaver;
import app.export.HwVideoSaveTask;
import app.export.RenderListener;

import com.jalralin.instashot.videoengine.VideoProject;

public class DecodeThread extends Thread {
    private VideoProject clip;
    private PlayerListener listener;
    private Handler handler;
    private Context context;

    private HwVideoSaveTask task;
    private boolean cancelled;

    {
        listener = null;
    }

    public DecodeThread(Context context) {
        this.context = context;
    }

    private synchronized void startTask() {
        if (cancelled) {
            return;
        }
        // The listener is read once here, so a later setListener does not reach a task already
        // built; with no listener the task gets a null RenderListener.
        final PlayerListener taskListener = listener;
        // The save task reports its start, progress and result through a RenderListener.
        this.task = new HwVideoSaveTask(context, taskListener == null ? null : new RenderListener() {
            @Override
            public void onSizeChanged(int total, int progress) {
                taskListener.onProgress(total, progress);
            }

            @Override
            public void onFinished() {
                taskListener.onStart();
            }

            @Override
            public void onError(int errorCode) {
                taskListener.onComplete(errorCode);
            }
        });
        task.setHandler(handler);
        task.execute(clip);
    }

    /**
     * Cancels and force-releases the task if one was created, and releases the AudioSaver instance
     * for this context in every case, even if no task ever started.
     */
    public synchronized void cancelTask() {
        cancelled = true;
        if (task != null) {
            task.cancel(true);
            task.forceRelease();
        }
        AudioSaver.getInstance(context).release();
    }

    public void setListener(PlayerListener playerListener) {
        this.listener = playerListener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setClip(VideoProject clip) {
        this.clip = clip;
    }

    @Override
    public void run() {
        super.run();
        startTask();
    }
}
