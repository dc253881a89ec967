package app.audio;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.jalralin.instashot.videoengine.VideoProject;

public class DecodeThread extends Thread {
    private VideoProject clip;
    private PlayerListener listener;
    private Handler handler;
    private Context context;

    private ClipDecodeTask task;

    {
        listener = null;
    }

    public DecodeThread(Context context) {
        this.context = context;
    }

    private void startTask() {
        this.task = new ClipDecodeTask(context, listener);
        task.setHandler(handler);
        task.execute(clip);
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task.release();
        }
        AudioExporter.getInstance(context).cancel();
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
