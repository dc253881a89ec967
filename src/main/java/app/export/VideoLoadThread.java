package app.export;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalralin.instashot.videoengine.VideoProject;

/**
 * This thread only starts the HwVideoSaveTask. The save work itself runs in that task.
 */
public class VideoLoadThread extends Thread {

    private HwVideoSaveTask loadTask;
    private Context context;
    private RenderListener listener = null;
    private Handler handler;

    private VideoProject videoSource;

    public VideoLoadThread(Context context) {
        this.context = context;
    }


    /**
     * The listener, handler and source are read here, so set them before start().
     */
    private void startLoadTask() {
        loadTask = new HwVideoSaveTask(context, listener);
        loadTask.setHandler(handler);
        loadTask.execute(videoSource);
    }

    public void cancelLoad() {
        // Before run() has created the task, only the audio saver is released.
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
        // No Runnable was passed to the constructor, so Thread.run does nothing here.
        super.run();

        startLoadTask();
    }
}
