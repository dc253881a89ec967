/*
 * Runs an HwVideoSaveTask for the set project when the thread starts, using the listener and
 * handler given earlier. Setters must come before start(). startLoadTask and cancelLoad share the
 * object lock, so a cancel always takes effect fully before or after the task is created.
 */
package app.export;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalralin.instashot.videoengine.VideoProject;

public class VideoLoadThread extends Thread {

    private HwVideoSaveTask loadTask;
    private boolean cancelled;
    private Context context;
    private RenderListener listener = null;
    private Handler handler;

    private VideoProject videoSource;

    public VideoLoadThread(Context context) {
        this.context = context;
    }


    private synchronized void startLoadTask() {
        if (cancelled) {
            return;
        }
        loadTask = new HwVideoSaveTask(context, listener);
        loadTask.setHandler(handler);
        loadTask.execute(videoSource);
    }

    /**
     * Once the task exists, it is cancelled with interruption and force-released. The audio saver
     * is released either way.
     */
    public synchronized void cancelLoad() {
        // Before run() has created the task, the task is kept from starting and the audio saver is released.
        cancelled = true;
        AsyncTask task = loadTask;
        if (task != null) {
            task.cancel(true);
            loadTask.forceRelease();
        }
        AudioSaver.getInstance(context).release();
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setVideoSource(VideoProject videoSource) {
        this.videoSource = videoSource;
    }

    @Override
    public void run() {
        super.run();

        startLoadTask();
    }
}
